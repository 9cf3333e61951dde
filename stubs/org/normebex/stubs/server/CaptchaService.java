package org.normebex.stubs.server;

import org.normebex.messenger.ApplicationLoader;
import org.normebex.stubs.http.WebStandIn;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TlRpcApi;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import javax.imageio.ImageIO;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Part of the messenger server stand-in: after three wrong codes for one phone number or email
 * address, a new code for it is sent only with a captcha answered. Its kind is a setting (type,
 * 2 unless set): 1 a slider, whose background with a gap and whose piece are pictures on the web
 * stand-in ({"bg", "fg", "y"}; the answer {"x": ...} is the gap's left edge in the 960 wide
 * picture, within 15); 2 an image of four digits, sent as {"data": "data:image/png;base64,..."};
 * 3 a web page on the web stand-in ({"href", "k"}) that shows the digits and reports what is typed.
 * A wrong answer gets a new challenge marked flood.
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
    /** The open challenges that are sliders. */
    private final java.util.Set<String> sliders = new java.util.HashSet<>();
    /** The kind of captcha asked for (1 slider, 2 image, 3 web page). */
    int type = 2;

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
                boolean slider = sliders.remove(token.apply(request));
                if (expected == null || !(slider ? sliderAt(given, Integer.parseInt(expected)) : expected.equals(given))) {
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

    /** Whether the slider's answer ({"x": ...}) puts the piece on the gap at x. */
    private static boolean sliderAt(String given, int x) {
        try {
            return Math.abs(com.google.gson.JsonParser.parseString(given).getAsJsonObject().get("x").getAsFloat() - x) <= 15;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** A new challenge of the set type; flood marks the answer to an earlier one as wrong. */
    private TLObject challenge(boolean flood) {
        String answer = String.format(Locale.US, "%04d", server.state.random.nextInt(10000));
        TlRpcApi.PT_auth_sentCodeCaptcha captcha = new TlRpcApi.PT_auth_sentCodeCaptcha();
        captcha.captcha_token = Long.toHexString(server.state.random.nextLong());
        captcha.captcha_type = type;
        captcha.flood = flood;
        captcha.captcha_para = new TLRPC.CaptchaData();
        String page = ApplicationLoader.applicationContext.getString(R.string.web_base_url) + "/captcha/" + captcha.captcha_token;
        String image = "data:image/png;base64," + Base64.getEncoder().encodeToString(draw(answer));
        if (type == 1) {
            // The gap's left edge and top in the 960x540 picture; the piece is 120 square.
            int x = 160 + server.state.random.nextInt(640), y = server.state.random.nextInt(420);
            answer = String.valueOf(x);
            WebStandIn.publish("/captcha/" + captcha.captcha_token + "/bg.png", picture(960, 540, 0xCFE3F0, x, y, 0x404040));
            WebStandIn.publish("/captcha/" + captcha.captcha_token + "/fg.png", picture(120, 120, 0xF0A030, 0, 0, 0xF0A030));
            captcha.captcha_para.data = "{\"bg\":\"" + page + "/bg.png\",\"fg\":\"" + page + "/fg.png\",\"y\":" + y + "}";
            sliders.add(captcha.captcha_token);
        } else if (type == 3) {
            WebStandIn.publish("/captcha/" + captcha.captcha_token + "/index.html", ("<!DOCTYPE html><html><body><img src=\"" + image
                    + "\"><input id=\"a\"><button onclick=\"invokeHandler.postMessage('ReportAnswer',"
                    + " document.getElementById('a').value, '1', Date.now())\">OK</button></body></html>").getBytes(StandardCharsets.UTF_8));
            captcha.captcha_para.data = "{\"href\":\"" + page + "/index.html\",\"k\":\"" + captcha.captcha_token + "\"}";
        } else {
            captcha.captcha_para.data = "{\"data\":\"" + image + "\"}";
        }
        challenges.put(captcha.captcha_token, answer);
        return captcha;
    }

    /** A PNG of one colour with a square of another, as large as the piece, at x, y. */
    private static byte[] picture(int width, int height, int rgb, int x, int y, int square) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                image.setRGB(i, j, i >= x && i < x + 120 && j >= y && j < y + 120 ? square : rgb);
            }
        }
        return png(image);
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
        return png(image);
    }

    private static byte[] png(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
