/*
 * Routes a comment-service response to one callback: success when its code is 200, error
 * otherwise.
 */
package org.normebex.messenger

import srv.comment.Comment

internal class CommentResponseHandler(
    private val onSuccess: Function0<Unit>,
    private val onError: Function1<Throwable, Unit>
) : Function1<Comment.Response, Unit> {

    override fun invoke(response: Comment.Response) {
        if (response.code == 200L) {
            onSuccess.invoke()
        } else {
            // The response's err text becomes the exception message.
            onError.invoke(Exception(response.err))
        }
    }
}
