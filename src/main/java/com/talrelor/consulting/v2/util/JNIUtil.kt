package com.talrelor.consulting.v2.util

object JNIUtil {
    /**
     * The default server, used while no BASE_URL is stored; the system property reta.api.url
     * points it elsewhere. Retrofit needs the trailing "/".
     */
    val apiUrl: String
        get() = System.getProperty("reta.api.url", "http://127.0.0.1:8080/")!!
            .let { if (it.endsWith("/")) it else "$it/" }
}
