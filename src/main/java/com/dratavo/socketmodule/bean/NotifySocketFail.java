/*
 * An empty Serializable class with no state; only its type carries meaning.
 */
package com.dratavo.socketmodule.bean;

import java.io.Serializable;

/**
 * socket断开
 */

public class NotifySocketFail implements Serializable
{
    public NotifySocketFail()
    {
    }
}
