package com.lannotor.waves.forum

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.laidOut
import com.lannotor.waves.row
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.MainActivity
import com.lannotor.waves.ui.forum.ForumFragment
import com.lannotor.waves.ui.forum.ForumItemBannerAdapter
import com.lannotor.waves.utils.SPUtils
import org.robolectric.Robolectric
import java.util.concurrent.atomic.AtomicInteger
import com.lannotor.waves.waitFor
import com.lannotor.waves.settle

/** Helpers of the forum area's tests: users, the forum tab, rows to click, what the app starts. */
private val seq = AtomicInteger((System.nanoTime() % 900_000).toInt())

/** Registers and logs in a fresh user, a verified student of 复旦大学 if [verified]; gives its id. */
fun signIn(verified: Boolean = true): Int {
    TestServer.ensure()
    val phone = "136" + (10_000_000 + seq.incrementAndGet() * 7 % 89_999_999)
    TestServer.register(phone, "abc12345", "f$phone")
    val id = TestServer.login(phone, "abc12345")
    if (!verified) return id
    TestServer.call("api/school/confirm", "school_id" to "4", "name" to "张三", "no" to "S$phone", "major" to "法学", token = token())
    return TestServer.login(phone, "abc12345")
}

/** Empties the app-wide LiveData that earlier tests of this JVM filled. */
fun resetShared() {
    WaveViewModelManager.secondCategory = MutableLiveData(); WaveViewModelManager.formalForum = MutableLiveData()
    WaveViewModelManager.tiaosao = MutableLiveData(); WaveViewModelManager.refreshForum = MutableLiveData()
    WaveViewModelManager.holeHead.value = null
}

fun signOut() = listOf(WavesConstant.TOKEN, WavesConstant.USERID, WavesConstant.SCHOOLID).forEach { SPUtils.getInstance().put(it, "") }

fun token(): String = SPUtils.getInstance().getString(WavesConstant.TOKEN)

/** The main activity on its forum tab, once the section tabs have arrived. */
fun openForum(): ForumFragment {
    val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    a.findViewById<BottomNavigationView>(R.id.nav_main).selectedItemId = R.id.nav_forum
    val f = a.supportFragmentManager.fragments.filterIsInstance<ForumFragment>().single()
    waitFor { f.topadapter.data.size > 2 }
    return f
}

/** [root] and all views under it. */
fun allViews(root: View): List<View> = listOf(root) + ((root as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: emptyList())

/** Taps sub-category [name] on the sub-category banner of a forum page. */
fun pickSubCategory(page: View, name: String) {
    settle()     // the list's own loads land first, so none of them comes after the pick's
    val grid = allViews(laidOut(page)).filterIsInstance<RecyclerView>().first { (it.adapter as? ForumItemBannerAdapter)?.data?.any { c -> c.name == name } == true }
    grid.row((grid.adapter as ForumItemBannerAdapter).data.indexOfFirst { it.name == name }).performClick()
}
