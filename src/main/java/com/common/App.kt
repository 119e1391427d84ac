/*
 * Creates the app's single Analytics instance when the process starts and exposes it, with the app
 * itself, through a static handle. An After plugin added right after construction copies each
 * event's context into a volatile field, so the latest context can be read from any thread.
 * getAnalyticsContext returns null until Segment has run a first event through that plugin.
 */
package com.common

import android.app.Application

import com.segment.analytics.kotlin.core.Analytics
import com.segment.analytics.kotlin.core.BaseEvent
import com.segment.analytics.kotlin.core.Configuration
import com.segment.analytics.kotlin.core.platform.Plugin

import kotlinx.serialization.json.JsonObject

class App : Application() {
    companion object {
        /**
         * Set at the start of onCreate; because it is lateinit, reading it before then throws
         * instead of giving null.
         */
        lateinit var instance: App
            private set
    }

    private lateinit var analytics: Analytics

    /**
     * The context of the latest event that went through analytics, null before any. Written on
     * Segment's own threads.
     */
    @Volatile
    private var analyticsContext: JsonObject? = null

    override fun onCreate() {
        super.onCreate()
        instance = this

        // Events stay on this machine: no destination uploads them, and the settings are asked
        // of this machine, which answers none, so Segment keeps its defaults.
        analytics = Analytics(
            Configuration(
                writeKey = packageName,
                application = this,
                autoAddSegmentDestination = false,
                cdnHost = "localhost:1/v1",
                apiHost = "localhost:1/v1",
            )
        )
        // The plugin must be added before any event is sent, or earlier events leave no context
        // behind.
        analytics.add(object : Plugin {
            override val type = Plugin.Type.After
            override lateinit var analytics: Analytics

            override fun execute(event: BaseEvent): BaseEvent {
                analyticsContext = event.context
                return event
            }
        })
    }

    fun getAnalytics(): Analytics = analytics

    /** What the analytics Flutter plugin is given. */
    fun getAnalyticsClient(): Analytics = analytics

    fun getAnalyticsContext(): JsonObject? = analyticsContext
}
