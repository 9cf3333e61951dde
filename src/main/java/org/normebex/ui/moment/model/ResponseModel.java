package org.normebex.ui.moment.model;

/**
 * The JSON answers of the moment pages' HTTP calls; each answer adds its payload to ResponseBase.
 */
public class ResponseModel {

    public static class ResponseBase {
    }
}
