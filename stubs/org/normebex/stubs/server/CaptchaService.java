package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TlRpcApi;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * Part of the messenger server stand-in: after three wrong codes for one phone number or email
 * address, a new code for it is sent only with an image captcha answered (captcha type 2: four
 * digits drawn in a PNG, sent as {"data": "data:image/png;base64,..."}).
 */
class CaptchaService {

    static final int WRONG_CODES_BEFORE_CAPTCHA = 3;
    /** 3x5 glyphs of the digits 0-9, one row of three bits per digit. */
    private static final int[][] GLYPHS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    private final MessengerServer server;
    private final Map<String, Integer> wrongCodes = new HashMap<>();
    /** Open challenges: token to answer. */
    final Map<String, String> challenges = new HashMap<>();

    CaptchaService(MessengerServer server) {
        this.server = server;
    }

    void register() {
        guardCode(TlRpcApi.SendPhoneCode.class, r -> ((TlRpcApi.SendPhoneCode) r).phone_number,
                r -> ((TlRpcApi.SendPhoneCode) r).captcha_token, r -> ((TlRpcApi.SendPhoneCode) r).captcha_answer);
        guardCode(TlRpcApi.RequestEmailCode.class, r -> ((TlRpcApi.RequestEmailCode) r).email,
                r -> ((TlRpcApi.RequestEmailCode) r).captcha_token, r -> ((TlRpcApi.RequestEmailCode) r).captcha_answer);
        countWrongCodes(TLRPC.SignIn.class, r -> ((TLRPC.SignIn) r).phone_number);
        countWrongCodes(TLRPC.SignUp.class, r -> ((TLRPC.SignUp) r).phone_number);
        countWrongCodes(TlRpcApi.EmailSignIn.class, r -> ((TlRpcApi.EmailSignIn) r).email);
        countWrongCodes(TlRpcApi.SendEmailCodeRequest.class, r -> ((TlRpcApi.SendEmailCodeRequest) r).email);
    }

    private void guardCode(Class<? extends TLObject> type, Function<TLObject, String> target,
                           Function<TLObject, String> token, Function<TLObject, TLRPC.CaptchaData> answer) {
        MessengerServer.Handler send = server.handlerOf(type);
        server.on(type, (session, request) -> {
            String key = target.apply(request);
            if (wrongCodes.getOrDefault(key, 0) >= WRONG_CODES_BEFORE_CAPTCHA) {
                String given = answer.apply(request) == null ? null : answer.apply(request).data;
                String expected = token.apply(request) == null ? null : challenges.remove(token.apply(request));
                if (expected == null || !expected.equals(given)) {
                    return challenge(token.apply(request) != null);
                }
                wrongCodes.remove(key);
            }
            return send.handle(session, request);
        });
    }

    private void countWrongCodes(Class<? extends TLObject> type, Function<TLObject, String> target) {
        MessengerServer.Handler check = server.handlerOf(type);
        server.on(type, (session, request) -> {
            try {
                return check.handle(session, request);
            } catch (MessengerServer.Failure failure) {
                if (failure.getMessage().endsWith("_CODE_INVALID")) {
                    wrongCodes.merge(target.apply(request), 1, Integer::sum);
                }
                throw failure;
            }
        });
    }

    /** A new challenge; flood marks the answer to an earlier one as wrong. */
    private TLObject challenge(boolean flood) {
        String answer = String.format(Locale.US, "%04d", server.state.random.nextInt(10000));
        TlRpcApi.PT_auth_sentCodeCaptcha captcha = new TlRpcApi.PT_auth_sentCodeCaptcha();
        captcha.captcha_token = Long.toHexString(server.state.random.nextLong());
        captcha.captcha_type = 2;
        captcha.flood = flood;
        captcha.captcha_para = new TLRPC.CaptchaData();
        captcha.captcha_para.data = "{\"data\":\"data:image/png;base64," + Base64.getEncoder().encodeToString(draw(answer)) + "\"}";
        challenges.put(captcha.captcha_token, answer);
        return captcha;
    }

    /** The digits in black on white, each glyph cell 8 pixels square. */
    private static byte[] draw(String digits) {
        int cell = 8;
        BufferedImage image = new BufferedImage((digits.length() * 4 + 1) * cell, 7 * cell, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int col = x / cell - 1, row = y / cell - 1;
                int glyph = col / 4, bit = col % 4;
                boolean ink = col >= 0 && bit < 3 && glyph < digits.length() && row >= 0 && row < 5
                        && (GLYPHS[digits.charAt(glyph) - '0'][row] & (4 >> bit)) != 0;
                image.setRGB(x, y, ink ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
