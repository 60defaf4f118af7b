/*
 * Wraps the activity's lookInfoBean as a bound Kotlin mutable property reference named
 * lookInfoBean. Its get and set forward to the receiver activity.
 */
package com.lannotor.waves.ui.publish

import com.lannotor.waves.bean.LookInfoBean
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class PostDetailLookInfoProperty(activity: PostDetailActivity) :
    MutablePropertyReference0(activity) {
    override fun get() = (receiver as PostDetailActivity).lookInfoBean

    /**
     * The cast throws for any value that is not a LookInfoBean, including null, before the
     * activity field changes.
     */
    override fun set(value: Any?) {
        (receiver as PostDetailActivity).lookInfoBean = value as LookInfoBean
    }

    override val name: String get() = "lookInfoBean"

    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(PostDetailActivity::class.java)

    override fun getSignature(): String = "getLookInfoBean()Lcom/lannotor/waves/bean/LookInfoBean;"
}
