/*
 * Stand-in for Firebase (not served): the entry object that the analytics and crash reporting
 * extensions hang on.
 */
package com.google.firebase.ktx

object Firebase
