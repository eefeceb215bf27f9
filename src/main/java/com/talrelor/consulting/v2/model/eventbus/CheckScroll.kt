/*
 * Event-bus message carrying a single boolean scroll status flag.
 */
package com.talrelor.consulting.v2.model.eventbus

class CheckScroll(val status: Boolean)
