/*
 * Empty interface with no methods; BulkUsbPort declares a field of this type.
 */
package com.welreno.dp_nusblist.port;

public interface Listener
{
}
