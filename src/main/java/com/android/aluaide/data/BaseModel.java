/*
 * The common part of the server's replies: a status code and a message.
 */
package com.android.aluaide.data;

import androidx.annotation.Keep;

@Keep
public class BaseModel {
    public Integer code;
    public String msg;
}
