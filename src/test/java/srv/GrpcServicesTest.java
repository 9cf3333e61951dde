/*
 * Tests the generated gRPC stubs of the upload, operating, comment, download, contact and knock
 * services against the GrpcStandIn servers. All tests share one plaintext OkHttp channel on
 * GrpcStandIn.HOST and PORT. It is built after GrpcStandIn.start in @BeforeClass and shut down in
 * @AfterClass. Blocking stubs are used where a call returns one reply or an iterator. Streaming
 * client calls go through async stubs whose observers complete a CompletableFuture, which await
 * bounds to ten seconds.
 */
package srv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;

import io.grpc.ManagedChannel;
import io.grpc.okhttp.OkHttpChannelBuilder;
import io.grpc.stub.StreamObserver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.stubs.grpc.GrpcStandIn;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cyrivo.KnockSessionServiceGrpc;
import cyrivo.Knocksession;
import knockmatching_proto.KnockMatchingServiceGrpc;
import knockmatching_proto.Knockmatching;
import pelrovik.KnockMessageServiceGrpc;
import pelrovik.Knockmessage;
import solvavel.KnockMediaServiceGrpc;
import solvavel.Knockmedia;
import srv.comment.Comment;
import srv.comment.CommentServiceGrpc;
import srv.contact.Contact;
import srv.contact.ContactServiceGrpc;
import srv.download.Download;
import srv.download.DownloadServiceGrpc;
import srv.operating.Operating;
import srv.operating.OperatingServiceGrpc;
import srv.schema.Schema;
import srv.upload.Upload;
import srv.upload.UploadServiceGrpc;

/** The generated stubs reach the servers over loopback, on the channel the app builds. */
@RunWith(RobolectricTestRunner.class)
public class GrpcServicesTest {

    /**
     * Static and built once, so every test method uses the same connection.
     */
    private static ManagedChannel channel;

    @BeforeClass
    public static void connect() {
        GrpcStandIn.start();
        // usePlaintext turns TLS off to match the loopback servers.
        channel = OkHttpChannelBuilder.forAddress(GrpcStandIn.HOST, GrpcStandIn.PORT).usePlaintext().build();
    }

    @AfterClass
    public static void close() {
        // shutdownNow cancels any call still open instead of waiting for it.
        channel.shutdownNow();
    }

    private static <T> T await(CompletableFuture<T> future) throws Exception {
        // A reply that takes more than 10 seconds throws TimeoutException and fails the test
        // rather than hanging it. A server error arrives wrapped in ExecutionException.
        return future.get(10, TimeUnit.SECONDS);
    }

    /**
     * Client-streaming upload: the data goes in 50,000-byte parts that all carry the same label,
     * the file name "photo<index>.jpg", the index and type 1. The fid comes from the last reply.
     * For example, 150,000 bytes go as three full parts starting at 0, 50,000 and 100,000, while 3
     * bytes go as one part. Empty data sends no part at all, only onCompleted.
     */
    private static String upload(byte[] data, String label, int index) throws Exception {
        CompletableFuture<Upload.UpReply> done = new CompletableFuture<>();
        StreamObserver<Upload.UpPart> parts = UploadServiceGrpc.newStub(channel).uploadPicture(new StreamObserver<Upload.UpReply>() {
            // Keeps the last reply. If the server completes without one, done completes with null
            // and getFid throws NullPointerException.
            Upload.UpReply reply;

            @Override
            public void onNext(Upload.UpReply value) {
                reply = value;
            }

            @Override
            public void onError(Throwable t) {
                done.completeExceptionally(t);
            }

            @Override
            public void onCompleted() {
                done.complete(reply);
            }
        });
        // Math.min trims the final part to the bytes left.
        for (int from = 0; from < data.length; from += 50_000) {
            parts.onNext(Upload.UpPart.newBuilder().setLabel(label).setFileName("photo" + index + ".jpg").setIndex(index).setType(1)
                    .setData(ByteString.copyFrom(data, from, Math.min(50_000, data.length - from))).build());
        }
        parts.onCompleted();
        return await(done).getFid();
    }

    @Test
    public void releasedMomentWithItsPhotoIsListedAndCommented() throws Exception {
        // The label from momentGetPostAuth ties the upload below to the moment released with the
        // same label.
        String label = UploadServiceGrpc.newBlockingStub(channel)
                .momentGetPostAuth(Upload.PostAuthReq.newBuilder().addLabels("sha1").build()).getAuth().getLabel();
        String fid = upload(new byte[]{1, 2, 3}, label, 0);
        OperatingServiceGrpc.OperatingServiceBlockingStub operating = OperatingServiceGrpc.newBlockingStub(channel);
        // Uid 11 releases under the upload's label, so the uploaded fid becomes the moment's file;
        // code 200 is success.
        Operating.ReleaseRes released = operating.momentRelease(Operating.ReleaseReq.newBuilder().setLabel(label)
                .setInfo(Schema.MomentInfo.newBuilder().setUid(11).setText("hello").setState("3").setStateList("12").setTextTp(4)).build());
        assertEquals(200, released.getCode());

        // Listed for uid 12, the moment comes first, carries the uploaded fid and appears in uid
        // 11's album.
        Operating.MomentsResp listed = operating.momentList(Operating.OpRequest.newBuilder().setUid(12).build());
        Schema.MomentInfo moment = listed.getList(0);
        assertEquals(released.getInfo().getMid(), moment.getMid());
        assertEquals("hello", moment.getText());
        assertEquals(fid, moment.getMomentFile(0).getFileKey());
        assertEquals(fid, operating.momentAlbumIndex(Operating.AlbumReq.newBuilder().setUid(11).build()).getList(0).getFid());

        CommentServiceGrpc.CommentServiceBlockingStub comments = CommentServiceGrpc.newBlockingStub(channel);
        // Uid 12 comments, and uid 11 then finds the comment both by mid and in its comment
        // messages.
        Schema.CommentInfo added = comments.commentAdd(Schema.CommentInfo.newBuilder().setUid(12).setMid(moment.getMid()).setContent("nice").build());
        Comment.CommListRes listedComments = comments.commentList(Comment.CommListReq.newBuilder().setUid(11).addMid(moment.getMid()).build());
        assertEquals(added.getAid(), listedComments.getCommList(0).getCommInfo(0).getAid());
        Comment.MsgRes inbox = comments.commentMessageList(Comment.MsgReq.newBuilder().setUid(11).build());
        assertEquals("nice", inbox.getMsgInfoList(0).getContent());

        // Passing the moment's mid as lastMid asks for entries after it, and there are none.
        assertEquals(0, operating.momentList(Operating.OpRequest.newBuilder().setUid(12).setLastMid(moment.getMid()).build()).getListCount());
    }

    @Test
    public void uploadedFileDownloadsWithTheSameBytes() throws Exception {
        byte[] data = new byte[150_000];
        // The fixed seed 7 keeps the bytes the same on every run. The upload goes as three
        // 50,000-byte parts.
        new Random(7).nextBytes(data);
        String fid = upload(data, "", 0);

        Iterator<Download.DownPart> parts = DownloadServiceGrpc.newBlockingStub(channel)
                .downloadFile(Download.FileReq.newBuilder().setFid(fid).build());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String password = "";
        // Each part is decrypted on its own with AES-CTR and a zero IV. The key is the first 16
        // bytes of SHA-256 over the previous part's password followed by the fid, and the password
        // is empty for the first part. A new cipher per part restarts the counter, and the parts
        // must be read in order, since each one gives the next one's password.
        while (parts.hasNext()) {
            Download.DownPart part = parts.next();
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest((password + fid).getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            out.writeBytes(cipher.doFinal(part.getData().toByteArray()));
            password = part.getPassword();
        }
        assertArrayEquals(data, out.toByteArray());

        CompletableFuture<String> uploaded = new CompletableFuture<>();
        // The media service takes a single message, and the future completes with the first
        // reply's fid. onCompleted has nothing to do.
        StreamObserver<Knockmedia.UploadReq> media = KnockMediaServiceGrpc.newStub(channel).upload(new StreamObserver<Knockmedia.UploadRes>() {
            @Override
            public void onNext(Knockmedia.UploadRes value) {
                uploaded.complete(value.getFid());
            }

            @Override
            public void onError(Throwable t) {
                uploaded.completeExceptionally(t);
            }

            @Override
            public void onCompleted() {
            }
        });
        media.onNext(Knockmedia.UploadReq.newBuilder().setData(ByteString.copyFrom(data)).build());
        media.onCompleted();
        ByteArrayOutputStream knock = new ByteArrayOutputStream();
        // Unlike the download service, these parts are not encrypted, so they are joined as they
        // come.
        KnockMediaServiceGrpc.newBlockingStub(channel).download(Knockmedia.DownloadReq.newBuilder().setFid(await(uploaded)).build())
                .forEachRemaining(part -> knock.writeBytes(part.getPart().toByteArray()));
        assertArrayEquals(data, knock.toByteArray());
    }

    @Test
    public void storedPrivacySettingIsReadBack() {
        ContactServiceGrpc.ContactServiceBlockingStub contacts = ContactServiceGrpc.newBlockingStub(channel);
        // 300 before any setting is stored for uid 31, and 200 after the update.
        assertEquals(300, contacts.getPrivateSetting(Contact.UserId.newBuilder().setUid(31).build()).getCode());
        contacts.updatePrivateSetting(Contact.PrivateSetting.newBuilder().setUserId(31).setNotView("5,6").setVisibleRange(2).build());
        Contact.PrivateSettingResp read = contacts.getPrivateSetting(Contact.UserId.newBuilder().setUid(31).build());
        assertEquals(200, read.getCode());
        assertEquals("5,6", read.getSetting().getNotView());
    }

    /**
     * Opens a session for the token with build type 1 and device "d", and returns its id.
     */
    private static String build(KnockSessionServiceGrpc.KnockSessionServiceBlockingStub sessions, String token) {
        return sessions.buildSession(Knocksession.BuildSessionReq.newBuilder().setToken(token).setBuildType(1).setDeviceId("d").build()).getSessionId();
    }

    /**
     * The status is read through a keep-alive call of type 1.
     */
    private static Knocksession.SessionStatus status(KnockSessionServiceGrpc.KnockSessionServiceBlockingStub sessions, String token, String id) {
        return sessions.sessionKeepAlive(Knocksession.SessionKeepAliveReq.newBuilder().setToken(token).setSessionId(id).setType(1).build()).getStatus();
    }

    @Test
    public void twoUsersWhoJoinMatchingArePairedAndTalk() {
        KnockSessionServiceGrpc.KnockSessionServiceBlockingStub sessions = KnockSessionServiceGrpc.newBlockingStub(channel);
        KnockMatchingServiceGrpc.KnockMatchingServiceBlockingStub matching = KnockMatchingServiceGrpc.newBlockingStub(channel);
        String a = build(sessions, "ta");
        String b = build(sessions, "tb");
        // Alone, the first user waits in Matching. The second join pairs the two, and both read
        // Matched.
        matching.joinMatching(Knockmatching.JoinMatchingReq.newBuilder().setToken("ta").setSessionId(a).build());
        assertEquals(Knocksession.SessionStatus.Matching, status(sessions, "ta", a));
        matching.joinMatching(Knockmatching.JoinMatchingReq.newBuilder().setToken("tb").setSessionId(b).build());
        assertEquals(Knocksession.SessionStatus.Matched, status(sessions, "ta", a));
        assertEquals(Knocksession.SessionStatus.Matched, status(sessions, "tb", b));

        KnockMessageServiceGrpc.KnockMessageServiceBlockingStub messages = KnockMessageServiceGrpc.newBlockingStub(channel);
        // Here 0 is success, unlike the 200 of the operating service.
        assertEquals(0, messages.messageSend(Knockmessage.MessageSendReq.newBuilder().setToken("ta").setSessionId(a).setType(0).setContent("hi").build()).getCode());
        // Server-streaming receive for b. next() blocks until a message comes, and "hi" was sent
        // before it.
        Iterator<Knockmessage.MessageRecvRes> received = messages.messageRecv(Knockmessage.MessageRecvReq.newBuilder().setToken("tb").setSessionId(b).build());
        assertEquals("hi", received.next().getContent());

        // When a leaves, b reads PeerLeave and b's receive stream ends, so hasNext is false.
        sessions.leaveChatting(Knocksession.LeaveChattingReq.newBuilder().setToken("ta").setSessionId(a).build());
        assertEquals(Knocksession.SessionStatus.PeerLeave, status(sessions, "tb", b));
        assertTrue(!received.hasNext());
    }
}
