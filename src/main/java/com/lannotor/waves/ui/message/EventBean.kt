/*
 * Holds a single event string, set by its constructor.
 */
package com.lannotor.waves.ui.message

class EventBean {
    constructor(event: String) {
        this.event = event
    }

    var event:String=""
}
