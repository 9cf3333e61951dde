package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the server's speech recognizer and the listened marks of voice messages. No
 * recognizer can be had here, so a voice file is heard as text: a file whose bytes (a WAV
 * recording's samples) are UTF-8 text is transcribed as that text, and any other gives an empty transcript (the app's failure path).
 */
public class SpeechService {

    private final MessengerServer server;
    private final ServerState state;

    SpeechService(MessengerServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on(TLRPC.TranscribeAudio.class, (s, r) -> transcribe(s.requireUser(), (TLRPC.TranscribeAudio) r));
        server.on(TLRPC.ReadMessageContents.class, (s, r) -> {
            voiceMessage(s.requireUser(), ((TLRPC.ReadMessageContents) r).msg_id).listened = true;
            return new TLRPC.TL_boolTrue();
        });
    }

    /** A voice message of a dialog the user is in: one the user sent or got, or one of a group of the user. */
    private ServerState.StoredMessage voiceMessage(ServerState.Account me, int id) {
        for (ServerState.StoredMessage m : state.messages) {
            if (m.id == id && m.file != null && (m.from == me.id || m.to == me.id
                    || m.chat != 0 && state.chats.get(m.chat) != null && state.chats.get(m.chat).inviterByMember.containsKey(me.id))) {
                return m;
            }
        }
        throw new MessengerServer.Failure(400, "MSG_ID_INVALID");
    }

    /** What is heard of a voice file: a WAV recording's samples (its data chunk), any other file whole. */
    private static ByteBuffer samples(byte[] file) {
        ByteBuffer wav = ByteBuffer.wrap(file).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        if (file.length < 12 || !new String(file, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) {
            return ByteBuffer.wrap(file);
        }
        for (int at = 12; at + 8 <= file.length; at += 8 + wav.getInt(at + 4)) {
            if (new String(file, at, 4, StandardCharsets.US_ASCII).equals("data")) {
                return ByteBuffer.wrap(file, at + 8, Math.min(wav.getInt(at + 4), file.length - at - 8));
            }
        }
        return ByteBuffer.allocate(0);
    }

    private TLObject transcribe(ServerState.Account me, TLRPC.TranscribeAudio req) {
        ServerState.StoredMessage voice = voiceMessage(me, req.msg_id);
        TLRPC.TL_message_speechTextContent reply = new TLRPC.TL_message_speechTextContent();
        try {
            reply.content = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(samples(voice.file)).toString().trim();
        } catch (CharacterCodingException e) {
            reply.content = "";
        }
        return reply;
    }
}
