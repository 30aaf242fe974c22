package com.pelvotra.koperasibhaktiartha.paymentbill

/**
 * Bundle keys for fragment arguments; writer and reader must use the same strings.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
