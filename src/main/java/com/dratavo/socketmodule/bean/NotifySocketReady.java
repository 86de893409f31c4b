/*
 * An empty Serializable class with no state; only its type carries meaning.
 */
package com.dratavo.socketmodule.bean;

import java.io.Serializable;

/**
 * socket连接成功
 */

public class NotifySocketReady implements Serializable
{
    public NotifySocketReady()
    {
    }
}
