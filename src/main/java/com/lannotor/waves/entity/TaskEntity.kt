/*
 * Holds a list of Data items alongside the current_page, last_page, per_page and total integers.
 */
package com.lannotor.waves.entity

data class TaskEntity(
    val current_page: Int, val data: List<Data>, val last_page: Int, val per_page: Int, val total: Int
) {
    /**
     * Plain nested class, so equality is by identity and no copy or componentN functions are
     * generated.
     */
    class Data(
        val condition: Int,
        val description: String,
        val font_color: String,
        val id: Int,
        val image: String,
        val name: String,
        val status: Int,
        val task_progress: Int,
        val type: Int
    )
}
