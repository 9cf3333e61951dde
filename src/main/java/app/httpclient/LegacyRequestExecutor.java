package app.httpclient;

import java.io.IOException;

import org.apache.http.v_2;
import org.apache.http.y_2;

/**
 * Older single-call executor taking target, request and context.
 */
@Deprecated
public interface LegacyRequestExecutor {

    y_2 execute(
             org.apache.http.s_2 target,
             v_2 request,
             org.apache.http.protocol.g_2 context)
            throws org.apache.http.q_2, IOException;

}
