/*
 * Declares an empty class with no properties, constructor arguments or members.
 */
package com.lannotor.waves.bean

class VoteBean
