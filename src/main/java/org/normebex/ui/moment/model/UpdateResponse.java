/*
 * Adds an UpdateResult payload to the fields of ResponseModel.ResponseBase.
 */
package org.normebex.ui.moment.model;

public class UpdateResponse extends ResponseModel.ResponseBase {
    public UpdateResult updateRes;
}
