package com.pelvotra.koperasibhaktiartha.notification

/**
 * These are argument bundle keys and are private to this file.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
