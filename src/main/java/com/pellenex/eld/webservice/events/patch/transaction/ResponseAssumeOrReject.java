/*
 * Declares no fields, so parsing a response into it keeps none of its data.
 */
package com.pellenex.eld.webservice.events.patch.transaction;

public class ResponseAssumeOrReject {
}
