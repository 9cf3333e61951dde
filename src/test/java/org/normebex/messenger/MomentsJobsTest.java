package org.normebex.messenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.normebex.stubs.grpc.GrpcStandIn;
import org.normebex.ui.moment.db.dbmodel.CommentDM;
import org.normebex.ui.moment.db.dbmodel.CoverDM;
import org.normebex.ui.moment.db.dbmodel.MomentDM;
import org.normebex.ui.moment.db.dbmodel.SettingDM;
import org.normebex.ui.moment.model.Comment2;
import org.normebex.ui.moment.model.MediaFile;
import org.normebex.ui.moment.model.Moment;
import org.normebex.ui.moment.model.Opinion;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import kotlin.Unit;
import srv.comment.Comment;
import srv.contact.Contact;
import srv.operating.Operating;
import srv.schema.Schema;

/** Two accounts share moments: publish with photos, the feed, likes and comments, the detail, delete, the cover. */
@RunWith(RobolectricTestRunner.class)
public class MomentsJobsTest {

    /**
     * Account index of the author; moments are published from this controller.
     */
    private static final int AUTHOR = 0;
    /**
     * Account index of the friend, who is the only viewer named in a published moment's state
     * list.
     */
    private static final int FRIEND = 1;
    private static int nextUid = 7100;
    private int authorUid;
    private int friendUid;

    @Before
    public void accounts() {
        GrpcStandIn.start();
        authorUid = ++nextUid;
        friendUid = ++nextUid;
        UserConfig.getInstance(AUTHOR).setClientUserId(authorUid);
        UserConfig.getInstance(FRIEND).setClientUserId(friendUid);
        MomentsProtoController.clearInstances();
    }

    /**
     * Polls for up to 15 seconds. Each round runs the main looper's queued tasks, where the
     * callbacks can be delivered, then sleeps 10 ms so background work can move on. An error wins
     * over a result and fails the test. A callback that sets null counts as no answer, while
     * Boolean false is a result.
     */
    private static <T> T await(AtomicReference<T> result, AtomicReference<Throwable> error) {
        long end = System.currentTimeMillis() + 15000;
        while (result.get() == null && error.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        assertNotNull("timed out", result.get());
        return result.get();
    }

    private static MomentsProtoController controller(int account) {
        return MomentsProtoController.getInstance(account);
    }

    /**
     * Writes seeded random bytes, so the same seed always gives the same content. The length is
     * 70000 plus the seed, so seed 2 gives 70002 bytes and every file in a test differs. The name
     * alone sets the extension, which is how the same helper supplies the video and the recording.
     */
    private static File photo(String name, int seed) throws Exception {
        byte[] data = new byte[70000 + seed];
        new Random(seed).nextBytes(data);
        File file = new File(ApplicationLoader.getFilesDirectory(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * Publishes from the author with the given photos and waits for the second callback. It then
     * requires that the first callback delivered the very same object and that the moment is
     * marked published.
     */
    private MomentDM publish(String text, List<File> photos) {
        // shown to the friend alone (state 3: the ids in stateList)
        Schema.MomentInfo.Builder builder = Schema.MomentInfo.newBuilder().setText(text).setTextTp(4).setState("3")
                .setStateList(String.valueOf(friendUid));
        AtomicReference<MomentDM> saved = new AtomicReference<>();
        AtomicReference<MomentDM> published = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        controller(AUTHOR).sendImageMoment(builder, photos, m -> {
            saved.set(m);
            return Unit.INSTANCE;
        }, m -> {
            published.set(m);
            return Unit.INSTANCE;
        }, e -> {
            error.set(e);
            return Unit.INSTANCE;
        }, false);
        // Waiting on the second callback first; by then the first one is expected to have fired,
        // so its await returns at once.
        MomentDM moment = await(published, error);
        // The == check requires one shared MomentDM instance passed to both callbacks, not an
        // equal copy.
        assertTrue(await(saved, error) == moment && moment.isPublish());
        return moment;
    }

    private List<MomentDM> feed(int account) {
        AtomicReference<List<MomentDM>> list = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        // The same arguments give the first page in the paging test, where it holds the 20 newest
        // moments.
        controller(account).loadMoments(true, 0L, 0, l -> {
            list.set(l);
            return Unit.INSTANCE;
        }, e -> {
            error.set(e);
            return Unit.INSTANCE;
        });
        return await(list, error);
    }

    /**
     * Linear search by moment id; null when absent, which the tests use to mean not in that feed.
     */
    private static MomentDM find(List<MomentDM> list, long mid) {
        for (MomentDM m : list) {
            if (m.getMid() == mid) {
                return m;
            }
        }
        return null;
    }

    private static byte[] download(int account, MomentDM moment, int index) throws Exception {
        AtomicReference<File> file = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        // The progress callback is ignored; only the finished file or an error ends the wait.
        controller(account).downloadFile(moment.getFiles().get(index), f -> {
            file.set(f);
            return Unit.INSTANCE;
        }, e -> {
            error.set(e);
            return Unit.INSTANCE;
        }, p -> Unit.INSTANCE, 1);
        // Returns the downloaded file's bytes, so callers can compare them with the original
        // upload.
        return Files.readAllBytes(await(file, error).toPath());
    }

    @Test
    public void publishedPhotosShowInTheOtherAccountsFeed() throws Exception {
        File first = photo("first.jpg", 1);
        File second = photo("second.jpg", 2);
        MomentDM published = publish("sunset at the pier", Arrays.asList(first, second));
        // The moment is stamped with the author's uid set in @Before, not the friend's.
        assertEquals(authorUid, published.getUid());
        assertEquals(2, published.getFiles().size());

        MomentDM seen = find(feed(FRIEND), published.getMid());
        assertNotNull(seen);
        assertEquals("sunset at the pier", seen.getText());
        assertEquals(2, seen.getFiles().size());
        // the friend's device has no copy: the parts come from the server and are decrypted in order
        assertTrue(seen.getFiles().get(0).getCacheFile().delete() && seen.getFiles().get(1).getCacheFile().delete());
        assertNull(seen.getFiles().get(1).getFileIfExist());
        // Index 1 is fetched before index 0, so each file's bytes must come out right whatever
        // order the downloads run in.
        assertArrayEquals(Files.readAllBytes(second.toPath()), download(FRIEND, seen, 1));
        assertArrayEquals(Files.readAllBytes(first.toPath()), download(FRIEND, seen, 0));
    }

    @Test
    public void likeAndCommentShowInTheDetail() throws Exception {
        MomentDM published = publish("new bike", Arrays.asList(photo("bike.jpg", 3)));
        MomentDM seen = find(feed(FRIEND), published.getMid());

        AtomicReference<CommentDM> like = new AtomicReference<>();
        AtomicReference<CommentDM> comment = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        // The overload taking a number without text sends a like; only its second callback is
        // awaited.
        controller(FRIEND).sendComment(seen, 1, c -> Unit.INSTANCE, c -> {
            like.set(c);
            return Unit.INSTANCE;
        }, e -> {
            error.set(e);
            return Unit.INSTANCE;
        }, false);
        // A like that reached the server comes back with a positive id.
        assertTrue(await(like, error).getAid() > 0);
        // A text comment with target uid 0, the form also used for a comment that answers no one.
        controller(FRIEND).sendComment(seen, "looks fast", 0, c -> Unit.INSTANCE, c -> {
            comment.set(c);
            return Unit.INSTANCE;
        }, e -> {
            error.set(e);
            return Unit.INSTANCE;
        }, false);
        assertTrue(await(comment, error).isPublish());

        AtomicReference<MomentDM> detail = new AtomicReference<>();
        // The author reads the moment by its own uid and the moment id, which is a separate path
        // from the feed.
        controller(AUTHOR).loadMoment(authorUid, published.getMid(), m -> {
            detail.set(m);
            return Unit.INSTANCE;
        }, e -> {
            error.set(e);
            return Unit.INSTANCE;
        });
        MomentDM moment = await(detail, error);
        assertEquals(1, moment.getUpvoteCount());
        assertEquals(friendUid, moment.upvoteList().get(0).getUid());
        // The one like is the friend's, so the moment is not liked from the reading author's side.
        assertFalse(moment.isUpvote());
        assertEquals(1, moment.getTextComments().size());
        assertEquals("looks fast", moment.getTextComments().get(0).getContent());
    }

    @Test
    public void deleteRemovesTheMomentFromBothFeeds() throws Exception {
        // An empty file list publishes a text-only moment through the same photo path.
        MomentDM published = publish("to be removed", new ArrayList<>());
        // Checked before deleting, so the later null proves that the delete removed the moment.
        assertNotNull(find(feed(FRIEND), published.getMid()));

        AtomicReference<Boolean> deleted = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        controller(AUTHOR).deleteMoment(published.getMid(), () -> {
            deleted.set(true);
            return Unit.INSTANCE;
        }, e -> {
            error.set(e);
            return Unit.INSTANCE;
        });
        await(deleted, error);
        // Both feeds are reloaded from the server after the delete, not read from the earlier
        // lists.
        assertNull(find(feed(AUTHOR), published.getMid()));
        assertNull(find(feed(FRIEND), published.getMid()));
        // another account can't delete it
        MomentDM other = publish("stays", new ArrayList<>());
        AtomicReference<Boolean> wrong = new AtomicReference<>();
        // The error callback sets false instead of recording a throwable, so await returns false
        // rather than failing the test.
        controller(FRIEND).deleteMoment(other.getMid(), () -> {
            wrong.set(true);
            return Unit.INSTANCE;
        }, e -> {
            wrong.set(false);
            return Unit.INSTANCE;
        });
        // A fresh, never-set error reference leaves the false result as the only way out before
        // the time limit.
        assertFalse(await(wrong, new AtomicReference<>()));
        assertNotNull(find(feed(FRIEND), other.getMid()));
    }

    @Test
    public void changedCoverShowsAgainAfterARestart() throws Exception {
        File cover = photo("cover.jpg", 4);
        AtomicReference<Boolean> changed = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        // Only success or an error is reported; the cover's stored key is checked at the end.
        controller(AUTHOR).uploadCover(cover, () -> {
            changed.set(true);
            return Unit.INSTANCE;
        }, e -> {
            error.set(e);
            return Unit.INSTANCE;
        });
        await(changed, error);

        // a restart: new controllers, the cover comes from what was kept
        MomentsProtoController.clearInstances();
        AtomicReference<File> shown = new AtomicReference<>();
        // The cleared controllers mean this new one has to find the cover from what was stored
        // earlier.
        controller(AUTHOR).loadCover(authorUid, f -> {
            shown.set(f);
            return Unit.INSTANCE;
        }, e -> {
            error.set(e);
            return Unit.INSTANCE;
        });
        assertArrayEquals(Files.readAllBytes(cover.toPath()), Files.readAllBytes(await(shown, error).toPath()));
        // LitePal holds the cover record per uid as a string column. A non-empty key shows that
        // the upload result was written to the database.
        CoverDM kept = LitePal.where("uid = ?", String.valueOf(authorUid)).findFirst(CoverDM.class);
        assertNotNull(kept);
        assertFalse(kept.getCoverKey().isEmpty());
    }

    @Test
    public void hidingFromAFriendTakesTheMomentsOutOfTheirFeed() throws Exception {
        MomentDM published = publish("only some may see", new ArrayList<>());
        AtomicReference<SettingDM> stored = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        // The invisible list holds the friend's uid as a string; the callbacks here are plain
        // method references storing the value.
        controller(AUTHOR).updatePrivateSetting(Contact.PrivateSetting.newBuilder().setInvisible(String.valueOf(friendUid)),
                stored::set, error::set);
        assertEquals(String.valueOf(friendUid), await(stored, error).getInvisible());
        // The moment was published for the friend, so its absence now comes from the privacy
        // setting alone.
        assertNull(find(feed(FRIEND), published.getMid()));

        // read back: the copy kept here first, then the server's
        AtomicReference<SettingDM> cached = new AtomicReference<>();
        AtomicReference<SettingDM> loaded = new AtomicReference<>();
        // Only the server copy is awaited. The cached copy is read right after, on the expectation
        // that the kept copy was delivered before the server's.
        controller(AUTHOR).loadPrivacySettings(authorUid, cached::set, loaded::set, error::set);
        assertEquals(String.valueOf(friendUid), await(loaded, error).getInvisible());
        assertEquals(String.valueOf(friendUid), cached.get().getInvisible());
    }

    /**
     * Lets video, link and audio publishing share publishWith's visibility setup and waiting; each
     * lambda supplies its own send call.
     */
    private interface Sender {
        void send(Schema.MomentInfo.Builder builder, AtomicReference<MomentDM> published, AtomicReference<Throwable> error);
    }

    private MomentDM publishWith(Schema.MomentInfo.Builder builder, Sender sender) {
        AtomicReference<MomentDM> published = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        // Applies the same friend-only visibility as publish, so the friend's feed can see the
        // moment.
        sender.send(builder.setState("3").setStateList(String.valueOf(friendUid)), published, error);
        // Unlike publish, this awaits only the published callback and does not compare it with the
        // saved one.
        return await(published, error);
    }

    @Test
    public void publishedVideoPlaysOnTheOtherDevice() throws Exception {
        File video = photo("ride.mp4", 5);
        MomentDM published = publishWith(Schema.MomentInfo.newBuilder().setText("the ride"), (b, done, error) ->
                controller(AUTHOR).sendVideoMoment(b, video, m -> Unit.INSTANCE, m -> {
                    done.set(m);
                    return Unit.INSTANCE;
                }, e -> {
                    error.set(e);
                    return Unit.INSTANCE;
                }, false));

        MomentDM seen = find(feed(FRIEND), published.getMid());
        // The test expects a video moment to read back as text type 3 with its file of type 2.
        assertEquals(3, seen.getTextTp());
        assertEquals(2, seen.getFiles().get(0).getType());
        // Dropping the friend's cached copy forces the download below to fetch from the server.
        seen.getFiles().get(0).getCacheFile().delete();
        assertArrayEquals(Files.readAllBytes(video.toPath()), download(FRIEND, seen, 0));
    }

    @Test
    public void sharedLinkShowsItsPreviewAndPlace() throws Exception {
        // Port 0 lets the system pick a free port. The one handler serves the same fixed HTML page
        // for every path on this local server.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            byte[] body = "<html><head><title>Trails</title><meta name=\"description\" content=\"Maps of the hills\"></head></html>"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        // The real port is read back after start, so the URL points at the page just opened.
        String url = "http://127.0.0.1:" + page.getAddress().getPort() + "/trails";
        AtomicReference<Operating.ParseUrlReply> parsed = new AtomicReference<>();
        // parseUrl reports only success, so an empty error reference is passed to await and a
        // timeout is the only failure.
        controller(AUTHOR).parseUrl(url, r -> {
            parsed.set(r);
            return Unit.INSTANCE;
        });
        Operating.ParseUrlReply reply = await(parsed, new AtomicReference<>());
        // The page is stopped only after the reply has arrived, since parsing fetches it.
        page.stop(0);
        assertEquals("Maps of the hills", reply.getPage().getDescription());

        // Text type 1 together with a named place, both expected back in the friend's feed.
        Schema.MomentInfo.Builder builder = Schema.MomentInfo.newBuilder().setText("weekend plan").setTextTp(1)
                .setCoordinate(Schema.Coordinate.newBuilder().setName("North Ridge").setLat(46.5f).setLng(7.9f));
        MomentDM published = publishWith(builder, (b, done, error) ->
                controller(AUTHOR).sendUrlMoment(b, url, reply.getPage().getDescription(), "", "", reply.getLabel(),
                        m -> Unit.INSTANCE, m -> {
                            done.set(m);
                            return Unit.INSTANCE;
                        }, e -> {
                            error.set(e);
                            return Unit.INSTANCE;
                        }, false));

        MomentDM seen = find(feed(FRIEND), published.getMid());
        assertEquals(url, seen.getUrl());
        assertEquals("Maps of the hills", seen.getUrlContent());
        assertEquals("North Ridge", seen.getCoordinate().getName());
    }

    /**
     * Shortcut for the author, whose messages most tests inspect.
     */
    private List<Comment.MsgInfo> messages(boolean unread) {
        return messages(AUTHOR, unread);
    }

    /**
     * true reads only unread messages. false reads the history from 0L and ignores the paging
     * values the callback also reports.
     */
    private List<Comment.MsgInfo> messages(int account, boolean unread) {
        AtomicReference<List<Comment.MsgInfo>> list = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        if (unread) {
            controller(account).loadUnreadMessageList(l -> {
                list.set(l);
                return Unit.INSTANCE;
            }, e -> {
                error.set(e);
                return Unit.INSTANCE;
            });
        } else {
            controller(account).loadMessageList(0L, (l, more, last) -> {
                list.set(l);
                return Unit.INSTANCE;
            }, e -> {
                error.set(e);
                return Unit.INSTANCE;
            });
        }
        return await(list, error);
    }

    @Test
    public void likesAndCommentsReachTheAuthorsMessages() throws Exception {
        MomentDM published = publish("lake swim", new ArrayList<>());
        MomentDM seen = find(feed(FRIEND), published.getMid());
        AtomicReference<CommentDM> sent = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        controller(FRIEND).sendComment(seen, 1, c -> Unit.INSTANCE, c -> {
            sent.set(c);
            return Unit.INSTANCE;
        }, e -> {
            error.set(e);
            return Unit.INSTANCE;
        }, false);
        await(sent, error);
        // Cleared so the next await waits for the comment, instead of returning the like that is
        // still stored.
        sent.set(null);
        controller(FRIEND).sendComment(seen, "brave", 0, c -> Unit.INSTANCE, c -> {
            sent.set(c);
            return Unit.INSTANCE;
        }, e -> {
            error.set(e);
            return Unit.INSTANCE;
        }, false);
        await(sent, error);

        // The like was sent first, so the newest-first order puts the comment "brave" at index 0
        // and the like, with type 2, at index 1.
        List<Comment.MsgInfo> unread = messages(true);
        assertEquals(2, unread.size());
        assertEquals("brave", unread.get(0).getContent());
        assertEquals(friendUid, unread.get(0).getCommentUid());
        assertEquals(2, unread.get(1).getCommentType());
        // once shown they are read: none unread, both in the history, until it is cleared
        controller(AUTHOR).startUnreadSync();
        long end = System.currentTimeMillis() + 5000;
        while (!messages(true).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(messages(true).isEmpty());
        // Reading them leaves both in the history; only deleteAllMessages empties it.
        assertEquals(2, messages(false).size());
        AtomicReference<Boolean> cleared = new AtomicReference<>();
        controller(AUTHOR).deleteAllMessages(() -> {
            cleared.set(true);
            return Unit.INSTANCE;
        }, e -> {
            error.set(e);
            return Unit.INSTANCE;
        });
        await(cleared, error);
        assertTrue(messages(false).isEmpty());
    }

    /**
     * toUid names the user being answered; the tests pass 0 for a plain comment.
     */
    private CommentDM comment(int account, MomentDM moment, String text, int toUid) {
        AtomicReference<CommentDM> sent = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        controller(account).sendComment(moment, text, toUid, c -> Unit.INSTANCE, c -> {
            sent.set(c);
            return Unit.INSTANCE;
        }, e -> {
            error.set(e);
            return Unit.INSTANCE;
        }, false);
        return await(sent, error);
    }

    @Test
    public void aReplyReachesTheOneItAnswers() {
        MomentDM published = publish("first snow", new ArrayList<>());
        comment(FRIEND, find(feed(FRIEND), published.getMid()), "finally", 0);
        // The author answers the friend's comment by naming the friend's uid.
        comment(AUTHOR, find(feed(AUTHOR), published.getMid()), "yes!", friendUid);

        // The friend's history holds only the reply: its own comment does not come back to it as a
        // message.
        List<Comment.MsgInfo> told = messages(FRIEND, false);
        assertEquals(1, told.size());
        assertEquals("yes!", told.get(0).getContent());
        assertEquals(authorUid, told.get(0).getCommentUid());
        MomentDM seen = find(feed(FRIEND), published.getMid());
        // Index 0 is the friend's comment and index 1 the author's reply addressed to the friend.
        assertEquals(friendUid, seen.getTextComments().get(1).getToUid());
    }

    @Test
    public void theFeedPagesBackToOlderMoments() {
        // Publishes 21 moments, day 0 to day 20, one more than the first page holds.
        for (int i = 0; i <= 20; i++) {
            publish("day " + i, new ArrayList<>());
        }
        List<MomentDM> first = feed(FRIEND);
        // The first page holds the 20 newest, day 20 down to day 1, so its last entry is day 1.
        assertEquals(20, first.size());
        assertEquals("day 20", first.get(0).getText());
        MomentDM last = first.get(first.size() - 1);
        AtomicReference<List<MomentDM>> older = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        // Paging passes the last moment's id and uid, and the one older moment, day 0, is what
        // remains.
        controller(FRIEND).loadMoments(false, last.getMid(), last.getUid(), l -> {
            older.set(l);
            return Unit.INSTANCE;
        }, e -> {
            error.set(e);
            return Unit.INSTANCE;
        });
        assertEquals(1, await(older, error).size());
        assertEquals("day 0", older.get().get(0).getText());
    }

    @Test
    public void theAlbumHoldsTheUsersMomentsAndPictures() throws Exception {
        MomentDM published = publish("harbour", Arrays.asList(photo("boats.jpg", 6), photo("gulls.jpg", 7)));
        AtomicReference<List<MomentDM>> album = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        // The friend reads the author's own moments by uid rather than the friend's mixed feed.
        controller(FRIEND).loadMoments(authorUid, true, true, 0L, 10, l -> {
            album.set(l);
            return Unit.INSTANCE;
        }, e -> {
            error.set(e);
            return Unit.INSTANCE;
        });
        assertNotNull(find(await(album, error), published.getMid()));

        AtomicReference<List<org.normebex.ui.moment.db.dbmodel.AlbumInfo>> pictures = new AtomicReference<>();
        // This call takes a single callback that stores the list, so error stays unset and only a
        // timeout can fail the wait.
        controller(FRIEND).loadAlbumList(true, authorUid, list -> pictures.set(list));
        assertEquals(2, await(pictures, error).size());
        // The album's first picture carries the file key of the moment's first file.
        assertEquals(published.getFiles().get(0).getFileKey(), pictures.get().get(0).getFid());
    }

    @Test
    public void publishedRecordingPlaysWithItsLength() throws Exception {
        File voice = photo("hello.m4a", 8);
        MomentDM published = publishWith(Schema.MomentInfo.newBuilder().setText("listen"), (b, done, error) ->
                controller(AUTHOR).sendAudioMoment(b, voice, m -> Unit.INSTANCE, m -> {
                    done.set(m);
                    return Unit.INSTANCE;
                }, e -> {
                    error.set(e);
                    return Unit.INSTANCE;
                }, false, "AAEC", 12000));

        MomentDM seen = find(feed(FRIEND), published.getMid());
        // The test expects an audio moment to read back as text type 5 with its file of type 3.
        assertEquals(5, seen.getTextTp());
        assertEquals(3, seen.getFiles().get(0).getType());
        assertEquals(12000, seen.getFiles().get(0).getVideoDuration());
        seen.getFiles().get(0).getCacheFile().delete();
        assertArrayEquals(Files.readAllBytes(voice.toPath()), download(FRIEND, seen, 0));
    }

    @Test
    public void aMomentWithACommentALikeAndAFileIsSavedAndReadBack() throws Exception {
        // Built locally and not sent anywhere. Writing it with ObjectOutputStream requires Moment
        // and every object reachable from it, such as the comment, file and opinion, to be
        // Serializable, or NotSerializableException is thrown.
        Moment moment = new Moment();
        moment.addComment(-1, new Comment2(friendUid, "nice view"));
        moment.files.add(new MediaFile());
        moment.opinions.add(new Opinion());
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(moment);
        }
        // Reading the bytes back must restore the comment list with its text.
        Moment read = (Moment) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("nice view", read.getComments().get(0).getContent());
    }
}
