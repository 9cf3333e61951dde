/*
 * Stand-in for the moments servers: srv.operating.OperatingService (moments, covers, album, link
 * previews), srv.comment.CommentService (comments and their notifications) and
 * srv.contact.ContactService (moment privacy and stranger settings), all from one in-memory state.
 */
package org.normebex.stubs.grpc;

import com.google.protobuf.ByteString;

import io.grpc.Status;
import io.grpc.stub.StreamObserver;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Supplier;

import srv.comment.Comment;
import srv.comment.CommentServiceGrpc;
import srv.contact.Contact;
import srv.contact.ContactServiceGrpc;
import srv.operating.Operating;
import srv.operating.OperatingServiceGrpc;
import srv.schema.Schema;
import srv.upload.Upload;

final class MomentsService {

    static final int PAGE = 20;
    static final long MONTH = 30L * 24 * 3600;

    private final FileStore files;
    private final TreeMap<Long, Schema.MomentInfo> moments = new TreeMap<>();
    private final Map<Integer, Set<Long>> browsed = new HashMap<>();
    private final Map<Integer, Schema.CoversInfo> covers = new HashMap<>();
    private final Map<Integer, Contact.PrivateSetting> settings = new HashMap<>();
    private final Map<Integer, Set<Integer>> strangersNotViewed = new HashMap<>();
    private final Map<Integer, TreeMap<Long, Comment.MsgInfo>> messages = new HashMap<>();
    private final Map<Integer, Long> readUpTo = new HashMap<>();
    private final Map<String, Schema.MomAbsInfo> previews = new HashMap<>();
    private long lastMid;
    private long lastAid;
    private long lastCmid;

    MomentsService(FileStore files) {
        this.files = files;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static <T> void answer(StreamObserver<T> reply, Supplier<T> result) {
        T value;
        try {
            synchronized (MomentsService.class) {
                value = result.get();
            }
        } catch (RuntimeException e) {
            reply.onError(e);
            return;
        }
        reply.onNext(value);
        reply.onCompleted();
    }

    private static Set<Integer> ids(String list) {
        Set<Integer> ids = new HashSet<>();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Integer.parseInt(id.trim()));
            }
        }
        return ids;
    }

    /** Whether viewer may see the moment: its own state, the owner's and the viewer's settings. */
    private boolean canSee(int viewer, Schema.MomentInfo moment) {
        int owner = moment.getUid();
        if (owner == viewer) {
            return true;
        }
        switch (moment.getState()) {
            case "1":
                // all friends: the owner's contacts
                if (!org.normebex.stubs.server.MessengerServer.isContact(owner, viewer)) {
                    return false;
                }
                break;
            case "2":
                return false;
            case "3":
                if (!ids(moment.getStateList()).contains(viewer)) {
                    return false;
                }
                break;
            case "4":
                if (!org.normebex.stubs.server.MessengerServer.isContact(owner, viewer) || ids(moment.getStateList()).contains(viewer)) {
                    return false;
                }
                break;
        }
        Contact.PrivateSetting ownerSetting = settings.get(owner);
        if (ownerSetting != null && ids(ownerSetting.getInvisible()).contains(viewer)) {
            return false;
        }
        return !strangersNotViewed.getOrDefault(viewer, Set.of()).contains(owner);
    }

    private Schema.MomentInfo visible(int viewer, long mid) {
        Schema.MomentInfo moment = moments.get(mid);
        if (moment == null || !canSee(viewer, moment)) {
            throw Status.NOT_FOUND.withDescription("no moment " + mid).asRuntimeException();
        }
        return moment;
    }

    /** Newest first, older than lastMid when set: targetUid's moments, or every owner's but those uid hides. */
    private Operating.MomentsResp list(Operating.OpRequest request, boolean ofTarget) {
        Contact.PrivateSetting own = settings.get(request.getUid());
        Set<Integer> hidden = own == null ? Set.of() : ids(own.getNotView());
        int limit = request.getLimit() > 0 ? request.getLimit() : PAGE;
        Operating.MomentsResp.Builder resp = Operating.MomentsResp.newBuilder();
        NavigableMap<Long, Schema.MomentInfo> older = request.getLastMid() > 0 ? moments.headMap(request.getLastMid(), false) : moments;
        for (Schema.MomentInfo moment : older.descendingMap().values()) {
            if (ofTarget ? moment.getUid() != request.getTargetUid() : hidden.contains(moment.getUid())) {
                continue;
            }
            if (!canSee(request.getUid(), moment)) {
                continue;
            }
            if (resp.getListCount() == limit) {
                return resp.setHasMore(true).build();
            }
            resp.addList(moment);
        }
        return resp.build();
    }

    private Schema.MomentInfo release(Operating.ReleaseReq request) {
        Schema.MomentInfo.Builder moment = request.getInfo().toBuilder();
        String label = request.getLabel().isEmpty() ? moment.getAuthLabel() : request.getLabel();
        if (!label.isEmpty() && !files.isLabel(label)) {
            throw Status.PERMISSION_DENIED.withDescription("Token: unknown auth label").asRuntimeException();
        }
        Map<Integer, Schema.MomentFile.Builder> byIndex = new TreeMap<>();
        for (FileStore.StoredFile file : files.underLabel(label)) {
            Upload.UpPart info = file.info;
            Schema.MomentFile.Builder entry = byIndex.computeIfAbsent(info.getIndex(), i -> Schema.MomentFile.newBuilder()
                    .setIndex(i).setUid(moment.getUid()).setCreateTime(now()));
            if (info.getIsThumb()) {
                entry.setThumbnailKey(file.fid).setThumbnailSize(file.data.length).setThCreateTime(now());
            } else {
                entry.setFileKey(file.fid).setFileName(info.getFileName()).setFileSize(file.data.length)
                        .setType(info.getType()).setPicWidth(info.getWidth()).setPicHeight(info.getHeight())
                        .setVideoDuration(info.getDuration());
            }
        }
        if (!moment.hasMomAbsInfo() && previews.containsKey(label)) {
            moment.setMomAbsInfo(previews.get(label));
        }
        if (moment.getText().trim().isEmpty() && byIndex.isEmpty() && !moment.hasMomAbsInfo() && !moment.hasGameInfo()) {
            return null;
        }
        long mid = ++lastMid;
        for (Schema.MomentFile.Builder file : byIndex.values()) {
            moment.addMomentFile(file.setMid(mid));
        }
        Schema.MomentInfo saved = moment.setMid(mid).setAuthLabel(label).setPostTime(now()).build();
        moments.put(mid, saved);
        return saved;
    }

    private static boolean loopback(URI uri) {
        try {
            return uri.getHost() != null && InetAddress.getByName(uri.getHost()).isLoopbackAddress();
        } catch (Exception e) {
            return false;
        }
    }

    /** Reads the page (only on this machine) for its title, description, site name and image. */
    private Operating.ParseUrlReply parseUrl(Operating.ParseUrlRequest request) {
        URI uri = URI.create(request.getUrl().trim());
        Schema.UrlPage.Builder page = Schema.UrlPage.newBuilder().setOriginURL(uri.toString())
                .setSiteName(uri.getHost() == null ? "" : uri.getHost());
        Schema.UrlPhoto.Builder photo = Schema.UrlPhoto.newBuilder();
        String label = files.newLabel();
        if (loopback(uri)) {
            try {
                Document doc = Jsoup.connect(uri.toString()).timeout(3000).get();
                page.setTitle(doc.title())
                        .setDescription(doc.select("meta[name=description], meta[property=og:description]").attr("content"));
                String site = doc.select("meta[property=og:site_name]").attr("content");
                if (!site.isEmpty()) {
                    page.setSiteName(site);
                }
                String image = doc.select("meta[property=og:image]").attr("abs:content");
                if (!image.isEmpty() && loopback(URI.create(image))) {
                    byte[] data = Jsoup.connect(image).timeout(3000).ignoreContentType(true).execute().bodyAsBytes();
                    String name = image.substring(image.lastIndexOf('/') + 1);
                    FileStore.StoredFile file = files.put(data, Upload.UpPart.newBuilder().setFileName(name).build());
                    photo.setFKey(file.fid).setFName(name).setData(ByteString.copyFrom(data));
                }
            } catch (Exception e) {
                // an unreachable page keeps the preview of its address
            }
        }
        Schema.UrlPhoto kept = photo.clone().clearData().build();
        previews.put(label, Schema.MomAbsInfo.newBuilder().setPage(page).setPhoto(kept).build());
        return Operating.ParseUrlReply.newBuilder().setLabel(label).setPage(page).setPhoto(photo).build();
    }

    OperatingServiceGrpc.OperatingServiceImplBase operating() {
        return new OperatingServiceGrpc.OperatingServiceImplBase() {
            @Override
            public void momentList(Operating.OpRequest request, StreamObserver<Operating.MomentsResp> reply) {
                answer(reply, () -> list(request, false));
            }

            @Override
            public void momentUserList(Operating.OpRequest request, StreamObserver<Operating.MomentsResp> reply) {
                answer(reply, () -> list(request, true));
            }

            @Override
            public void momentDetail(Operating.Base request, StreamObserver<Schema.MomentInfo> reply) {
                answer(reply, () -> visible(request.getUid(), request.getMid()));
            }

            @Override
            public void momentRelease(Operating.ReleaseReq request, StreamObserver<Operating.ReleaseRes> reply) {
                answer(reply, () -> {
                    Schema.MomentInfo saved = release(request);
                    return saved == null
                            ? Operating.ReleaseRes.newBuilder().setCode(400).setMsg("empty moment").build()
                            : Operating.ReleaseRes.newBuilder().setCode(200).setMsg("ok").setInfo(saved).build();
                });
            }

            @Override
            public void momentBrowse(Operating.BrowseReq request, StreamObserver<Operating.BrowseRes> reply) {
                answer(reply, () -> {
                    if (!moments.containsKey(request.getMid())) {
                        return Operating.BrowseRes.newBuilder().setResult(1).build();
                    }
                    Set<Long> seen = browsed.computeIfAbsent(request.getUid(), k -> new HashSet<>());
                    if (request.getYes()) {
                        seen.add(request.getMid());
                    } else {
                        seen.remove(request.getMid());
                    }
                    return Operating.BrowseRes.newBuilder().setResult(0).build();
                });
            }

            @Override
            public void momentUserBrowse(Operating.UserBrowseReq request, StreamObserver<Operating.UserBrowseRes> reply) {
                answer(reply, () -> {
                    Set<Long> seen = browsed.computeIfAbsent(request.getUid(), k -> new HashSet<>());
                    int count = 0;
                    for (Schema.MomentInfo moment : moments.values()) {
                        if (moment.getUid() == request.getTargetUid() && canSee(request.getUid(), moment) && seen.add(moment.getMid())) {
                            count++;
                        }
                    }
                    return Operating.UserBrowseRes.newBuilder().setResult(0).setCount(count).build();
                });
            }

            @Override
            public void momentDelete(Operating.MomDelReq request, StreamObserver<Operating.MomDelRes> reply) {
                answer(reply, () -> {
                    Schema.MomentInfo moment = moments.get(request.getMid());
                    if (moment == null) {
                        return Operating.MomDelRes.newBuilder().setCode(404).setMsg("no such moment").build();
                    }
                    if (moment.getUid() != request.getUid()) {
                        return Operating.MomDelRes.newBuilder().setCode(403).setMsg("not the owner").build();
                    }
                    moments.remove(request.getMid());
                    for (TreeMap<Long, Comment.MsgInfo> inbox : messages.values()) {
                        inbox.values().removeIf(msg -> msg.getMid() == request.getMid());
                    }
                    return Operating.MomDelRes.newBuilder().setCode(200).setMsg("ok").build();
                });
            }

            @Override
            public void momentCoverChange(Schema.CoversInfo request, StreamObserver<Schema.CoversInfo> reply) {
                answer(reply, () -> {
                    if (files.get(request.getFileKey()) == null) {
                        throw Status.NOT_FOUND.withDescription("no file " + request.getFileKey()).asRuntimeException();
                    }
                    Schema.CoversInfo cover = request.toBuilder().setFileTime(now()).build();
                    covers.put(request.getUid(), cover);
                    return cover;
                });
            }

            @Override
            public void momentCoverQuery(Operating.CoverReq request, StreamObserver<Schema.CoversInfo> reply) {
                answer(reply, () -> covers.getOrDefault(request.getUid(),
                        Schema.CoversInfo.newBuilder().setUid(request.getUid()).build()));
            }

            @Override
            public void momentAlbumIndex(Operating.AlbumReq request, StreamObserver<Operating.AlbumRes> reply) {
                answer(reply, () -> {
                    Operating.AlbumRes.Builder album = Operating.AlbumRes.newBuilder();
                    for (Schema.MomentInfo moment : moments.descendingMap().values()) {
                        if (moment.getUid() != request.getUid()) {
                            continue;
                        }
                        for (Schema.MomentFile file : moment.getMomentFileList()) {
                            album.addList(Operating.AlbumFile.newBuilder().setFid(file.getFileKey())
                                    .setName(file.getFileName()).setFType(file.getType()));
                        }
                    }
                    return album.build();
                });
            }

            @Override
            public void momentNotice(Operating.NoticeReq request, StreamObserver<Operating.NoticeRes> reply) {
                answer(reply, () -> {
                    TreeMap<Long, Comment.MsgInfo> inbox = messages.getOrDefault(request.getUid(), new TreeMap<>());
                    int unread = inbox.tailMap(readUpTo.getOrDefault(request.getUid(), 0L), false).size();
                    return Operating.NoticeRes.newBuilder().setCount(unread).build();
                });
            }

            @Override
            public void momentParseUrl(Operating.ParseUrlRequest request, StreamObserver<Operating.ParseUrlReply> reply) {
                answer(reply, () -> parseUrl(request));
            }
        };
    }

    private void tell(int uid, Schema.MomentInfo moment, Schema.CommentInfo comment) {
        Schema.MomentFile first = moment.getMomentFileCount() > 0 ? moment.getMomentFile(0) : Schema.MomentFile.getDefaultInstance();
        long cmid = ++lastCmid;
        messages.computeIfAbsent(uid, k -> new TreeMap<>()).put(cmid, Comment.MsgInfo.newBuilder()
                .setCmid(cmid).setUid(uid).setType(comment.getCommentType()).setCommentUid(comment.getUid())
                .setToUid(comment.getToUid()).setCid(comment.getAid()).setMid(moment.getMid())
                .setTextType(moment.getTextTp()).setContent(comment.getContent())
                .setPostTime(comment.getCreateTime()).setUpdateTime(comment.getCreateTime())
                .setMomentText(moment.getText()).setMomentFid(first.getFileKey()).setMomentFileName(first.getFileName())
                .setCommentType(comment.getCommentType()).setCommentOperation(comment.getOperation())
                .build());
    }

    private static Comment.Response response(long code, String err) {
        return Comment.Response.newBuilder().setCode(code).setMessage(code == 200 ? "ok" : "failed").setErr(err).build();
    }

    CommentServiceGrpc.CommentServiceImplBase comments() {
        return new CommentServiceGrpc.CommentServiceImplBase() {
            @Override
            public void commentAdd(Schema.CommentInfo request, StreamObserver<Schema.CommentInfo> reply) {
                answer(reply, () -> {
                    Schema.MomentInfo moment = visible(request.getUid(), request.getMid());
                    Schema.CommentInfo comment = request.toBuilder().setAid(++lastAid).setMuid(moment.getUid())
                            .setCreateTime(now()).build();
                    moments.put(moment.getMid(), moment.toBuilder().addComment(comment)
                            .setCommentVersion(moment.getCommentVersion() + 1).build());
                    Set<Integer> told = new HashSet<>(Arrays.asList(moment.getUid(), comment.getToUid()));
                    told.remove(0);
                    told.remove(comment.getUid());
                    for (int uid : told) {
                        tell(uid, moment, comment);
                    }
                    return comment;
                });
            }

            @Override
            public void commentDel(Comment.DelRequest request, StreamObserver<Comment.Response> reply) {
                answer(reply, () -> {
                    Schema.MomentInfo moment = moments.get(request.getMid());
                    if (moment == null) {
                        return response(404, "no such moment");
                    }
                    List<Schema.CommentInfo> kept = new ArrayList<>();
                    Schema.CommentInfo found = null;
                    for (Schema.CommentInfo comment : moment.getCommentList()) {
                        if (comment.getAid() == request.getAid()) {
                            found = comment;
                        } else {
                            kept.add(comment);
                        }
                    }
                    if (found == null) {
                        return response(404, "no such comment");
                    }
                    if (found.getUid() != request.getUid() && moment.getUid() != request.getUid()) {
                        return response(403, "not allowed");
                    }
                    moments.put(moment.getMid(), moment.toBuilder().clearComment().addAllComment(kept)
                            .setCommentVersion(moment.getCommentVersion() + 1).build());
                    for (TreeMap<Long, Comment.MsgInfo> inbox : messages.values()) {
                        inbox.replaceAll((cmid, msg) -> msg.getCid() == request.getAid()
                                ? msg.toBuilder().setIsDeleted(true).build() : msg);
                    }
                    return response(200, "");
                });
            }

            @Override
            public void commentList(Comment.CommListReq request, StreamObserver<Comment.CommListRes> reply) {
                answer(reply, () -> {
                    Comment.CommListRes.CommListResBuilder res = Comment.CommListRes.newBuilder();
                    for (long mid : request.getMidList()) {
                        Schema.MomentInfo moment = moments.get(mid);
                        if (moment != null && canSee((int) request.getUid(), moment)) {
                            res.addCommList(Comment.CommList.newBuilder().setMid(mid).addAllCommInfo(moment.getCommentList()));
                        }
                    }
                    return res.build();
                });
            }

            @Override
            public void commentMessageList(Comment.MsgReq request, StreamObserver<Comment.MsgRes> reply) {
                answer(reply, () -> {
                    TreeMap<Long, Comment.MsgInfo> inbox = messages.getOrDefault((int) request.getUid(), new TreeMap<>());
                    NavigableMap<Long, Comment.MsgInfo> older = request.getCmid() > 0 ? inbox.headMap(request.getCmid(), false) : inbox;
                    List<Comment.MsgInfo> page = new ArrayList<>(older.descendingMap().values());
                    boolean more = page.size() > PAGE;
                    Comment.MsgRes.MsgResBuilder res = Comment.MsgRes.newBuilder();
                    for (Comment.MsgInfo msg : page.subList(0, Math.min(PAGE, page.size()))) {
                        res.addMsgInfoList(msg.toBuilder().setIsPull(more).build());
                    }
                    return res.build();
                });
            }

            @Override
            public void commentMessageDel(Comment.MsgReq request, StreamObserver<Comment.Response> reply) {
                answer(reply, () -> {
                    TreeMap<Long, Comment.MsgInfo> inbox = messages.getOrDefault((int) request.getUid(), new TreeMap<>());
                    if (request.getCmid() == 0) {
                        inbox.clear();
                    } else if (inbox.remove(request.getCmid()) == null) {
                        return response(404, "no such message");
                    }
                    return response(200, "");
                });
            }
        };
    }

    private static Contact.PrivateSettingResp settingResp(Contact.PrivateSetting setting) {
        return setting == null
                ? Contact.PrivateSettingResp.newBuilder().setCode(300).setMsg("no setting").build()
                : Contact.PrivateSettingResp.newBuilder().setCode(200).setMsg("ok").setSetting(setting).build();
    }

    ContactServiceGrpc.ContactServiceImplBase contacts() {
        return new ContactServiceGrpc.ContactServiceImplBase() {
            @Override
            public void getPrivateSetting(Contact.UserId request, StreamObserver<Contact.PrivateSettingResp> reply) {
                answer(reply, () -> settingResp(settings.get(request.getUid())));
            }

            @Override
            public void updatePrivateSetting(Contact.PrivateSetting request, StreamObserver<Contact.PrivateSettingResp> reply) {
                answer(reply, () -> {
                    settings.put(request.getUserId(), request);
                    return settingResp(request);
                });
            }

            @Override
            public void setStrangerNotView(Contact.StrangerReq request, StreamObserver<Contact.StrangerRes> reply) {
                answer(reply, () -> {
                    Set<Integer> hidden = strangersNotViewed.computeIfAbsent(request.getUid(), k -> new HashSet<>());
                    if (request.getType() == 1) {
                        hidden.add(request.getStrangerId());
                    } else {
                        hidden.remove(request.getStrangerId());
                    }
                    return Contact.StrangerRes.newBuilder().setCode(200).setMsg("ok").build();
                });
            }

            @Override
            public void strangerIsBlocked(Contact.StrangerIsBlockedReq request, StreamObserver<Contact.StrangerIsBlockedRes> reply) {
                answer(reply, () -> Contact.StrangerIsBlockedRes.newBuilder()
                        .setIsBlocked(strangersNotViewed.getOrDefault(request.getUid(), Set.of()).contains(request.getStrangerId()) ? 1 : 0)
                        .build());
            }

            @Override
            public void confirmClearUnRead(Contact.ClearReq request, StreamObserver<Contact.Reply> reply) {
                answer(reply, () -> {
                    TreeMap<Long, Comment.MsgInfo> inbox = messages.getOrDefault(request.getUid(), new TreeMap<>());
                    readUpTo.put(request.getUid(), inbox.isEmpty() ? lastCmid : inbox.lastKey());
                    return Contact.Reply.newBuilder().setCode(200).setMsg("ok").build();
                });
            }

            @Override
            public void hasRedPointByNewUserOrNoNewsAtLeastOneMonth(Contact.HasRedPointByNewUserOrNoNewsAtLeastOneMonthReq request,
                    StreamObserver<Contact.HasRedPointByNewUserOrNoNewsAtLeastOneMonthResp> reply) {
                answer(reply, () -> {
                    long last = 0;
                    for (Schema.MomentInfo moment : moments.values()) {
                        if (moment.getUid() == request.getUid()) {
                            last = Math.max(last, moment.getPostTime());
                        }
                    }
                    return Contact.HasRedPointByNewUserOrNoNewsAtLeastOneMonthResp.newBuilder()
                            .setHasRedPoint(last == 0 || now() - last >= MONTH).build();
                });
            }
        };
    }
}
