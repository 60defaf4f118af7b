/*
 * Checks the task center's two tabs for a new user who follows three others. The first tab lists
 * exactly one task, '广交朋友'. After the second tab is selected, the adapter holds four tasks, and
 * the '发帖达人' row shows the progress text '(0/3)'.
 */
package com.lannotor.waves.mine

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.row
import com.lannotor.waves.ui.mine.TaskCenterActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.lannotor.waves.waitFor

@RunWith(RobolectricTestRunner::class)
class TaskCenterTest {
    @Before
    fun up() = TestServer.ensure()

    @Test
    fun taskCenterShowsDoneAndOpenTasksByTab() {
        val me = newUser()
        // Every follow is sent with me.token, so the three follows belong to this user and not to
        // the users followed.
        repeat(3) { val u = newUser(false); TestServer.call("api/fans/concern", "concern_user_id" to "${u.id}", token = me.token) }
        val a = open(TaskCenterActivity::class.java)
        waitFor { a.taskAdapter.data.map { it.name } == listOf("广交朋友") }
        a.findViewById<TabLayout>(R.id.tablayout).getTabAt(1)!!.select()
        waitFor { a.taskAdapter.data.size == 4 }
        // The row is found by task name, so the check does not depend on the order of the four
        // tasks.
        assertEquals("(0/3)", a.findViewById<RecyclerView>(R.id.rc_task).row(a.taskAdapter.data.indexOfFirst { it.name == "发帖达人" })
            .findViewById<TextView>(R.id.tv_progress).text.toString())
    }
}
