/*
 * Starts the publish flow by observing the school verification status for the fragment's lifecycle
 * and passing each value to VerifySchoolObserver.
 */
package com.lannotor.waves.ui.home

import com.lannotor.waves.manager.UserInfoManager

/*
* 发布点击
* */
class ShowPubLishPopAction(val fragment: HomeFragment) : () -> Unit {
    override fun invoke() {
        UserInfoManager.verifySchool().observe(fragment, VerifySchoolObserver(this@ShowPubLishPopAction))
    }
}
