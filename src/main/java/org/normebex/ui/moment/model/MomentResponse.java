/*
 * Adds a MomentData payload to the fields of ResponseModel.ResponseBase.
 */
package org.normebex.ui.moment.model;

public class MomentResponse extends ResponseModel.ResponseBase {
    public MomentData data;
}
