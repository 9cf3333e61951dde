/*
 * Stand-in for the knock-knock servers: cyrivo.KnockSessionService (sessions and their status),
 * knockmatching_proto.KnockMatchingService (pairs two waiting sessions; a lone one leaves the queue
 * after MATCH_TIMEOUT_MS), pelrovik.KnockMessageService (messages relayed to the peer, contact
 * requests: an allowed request makes the two users contacts on the messenger stand-in) and knocksetting_proto.KnockSettingService (the FAQ), from sessions kept in memory.
 */
package org.normebex.stubs.grpc;

import io.grpc.stub.ServerCallStreamObserver;
import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cyrivo.KnockSessionServiceGrpc;
import cyrivo.Knocksession;
import cyrivo.Knocksession.SessionStatus;
import knockmatching_proto.KnockMatchingServiceGrpc;
import knockmatching_proto.Knockmatching;
import knocksetting_proto.KnockSettingServiceGrpc;
import knocksetting_proto.Knocksetting;
import pelrovik.KnockMessageServiceGrpc;
import pelrovik.Knockmessage;

final class KnockService {

    /** How long a session waits in the matching queue alone (the app leaves after 15 s too). */
    static final long MATCH_TIMEOUT_MS = 15_000;

    private static final String[][] FAQ = {
            {"How does matching work?", "Tap the door: you are paired with the next person who knocks. If nobody knocks within 15 seconds you leave the queue and can knock again."},
            {"What can we send?", "Text, pictures and voice messages, while both of you stay in the chat."},
            {"How do we become contacts?", "Either of you asks to add the other; once the other allows it you are contacts."},
            {"What happens when one of us leaves?", "The other is told the peer left and can knock again for a new match."},
    };

    private static final class Session {
        final String id = UUID.randomUUID().toString();
        final String token;
        final String deviceId;
        SessionStatus status = SessionStatus.SessionBuild;
        Session peer;
        long waitingSince;
        long askedBy;
        final List<Knockmessage.MessageRecvRes> inbox = new ArrayList<>();
        final List<StreamObserver<Knockmessage.MessageRecvRes>> receivers = new ArrayList<>();

        Session(String token, String deviceId) {
            this.token = token;
            this.deviceId = deviceId;
        }
    }

    private final FileStore files;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Session> byToken = new HashMap<>();

    KnockService(FileStore files) {
        this.files = files;
    }

    private static <T> void reply(StreamObserver<T> observer, T value) {
        observer.onNext(value);
        observer.onCompleted();
    }

    private Session find(String token, String sessionId) {
        Session session = sessions.get(sessionId);
        return session != null && session.token.equals(token) ? session : null;
    }

    private void timeOut(Session session) {
        if (session.status == SessionStatus.Matching && System.currentTimeMillis() - session.waitingSince >= MATCH_TIMEOUT_MS) {
            session.status = SessionStatus.SessionBuild;
        }
    }

    private void deliver(Session to, Knockmessage.MessageRecvRes.Builder message) {
        Knockmessage.MessageRecvRes res = message.setMsgID(to.inbox.size() + 1).build();
        to.inbox.add(res);
        for (StreamObserver<Knockmessage.MessageRecvRes> receiver : to.receivers) {
            receiver.onNext(res);
        }
    }

    private void closeReceivers(Session session) {
        for (StreamObserver<Knockmessage.MessageRecvRes> receiver : session.receivers) {
            receiver.onCompleted();
        }
        session.receivers.clear();
    }

    /** Ends the chat of session: its peer is told it left; session can match again. */
    private void leave(Session session) {
        Session peer = session.peer;
        if (peer != null) {
            peer.peer = null;
            peer.status = SessionStatus.PeerLeave;
            closeReceivers(peer);
        }
        session.peer = null;
        session.askedBy = 0;
        closeReceivers(session);
        if (session.status != SessionStatus.SessionNotBuild && session.status != SessionStatus.DeviceOut) {
            session.status = SessionStatus.SessionBuild;
        }
    }

    private void drop(Session session) {
        leave(session);
        session.status = SessionStatus.SessionNotBuild;
        sessions.remove(session.id);
        byToken.remove(session.token, session);
    }

    KnockSessionServiceGrpc.KnockSessionServiceImplBase sessions() {
        return new KnockSessionServiceGrpc.KnockSessionServiceImplBase() {
            @Override
            public void buildSession(Knocksession.BuildSessionReq request, StreamObserver<Knocksession.BuildSessionRes> observer) {
                Knocksession.BuildSessionRes.Builder res = Knocksession.BuildSessionRes.newBuilder();
                synchronized (KnockService.this) {
                    Session old = byToken.get(request.getToken());
                    if (request.getToken().isEmpty()) {
                        res.setCode(1);
                    } else if (old != null && !old.deviceId.equals(request.getDeviceId()) && request.getBuildType() != 2) {
                        res.setCode(2);
                    } else {
                        if (old != null) {
                            drop(old);
                            if (!old.deviceId.equals(request.getDeviceId())) {
                                old.status = SessionStatus.DeviceOut;
                                sessions.put(old.id, old);
                            }
                        }
                        Session session = new Session(request.getToken(), request.getDeviceId());
                        sessions.put(session.id, session);
                        byToken.put(session.token, session);
                        res.setCode(0).setSessionId(session.id);
                    }
                }
                reply(observer, res.build());
            }

            @Override
            public void sessionKeepAlive(Knocksession.SessionKeepAliveReq request, StreamObserver<Knocksession.SessionKeepAliveRes> observer) {
                SessionStatus status;
                synchronized (KnockService.this) {
                    Session session = find(request.getToken(), request.getSessionId());
                    if (session != null) {
                        timeOut(session);
                    }
                    status = session == null ? SessionStatus.SessionNotBuild : session.status;
                }
                reply(observer, Knocksession.SessionKeepAliveRes.newBuilder().setCode(0).setStatus(status).build());
            }

            @Override
            public void sessionDestroy(Knocksession.SessionDestroyReq request, StreamObserver<Knocksession.SessionDestroyRes> observer) {
                int code = 1;
                synchronized (KnockService.this) {
                    Session session = find(request.getToken(), request.getSessionId());
                    if (session != null) {
                        drop(session);
                        code = 0;
                    }
                }
                reply(observer, Knocksession.SessionDestroyRes.newBuilder().setCode(code).build());
            }

            @Override
            public void leaveChatting(Knocksession.LeaveChattingReq request, StreamObserver<Knocksession.LeaveChattingRes> observer) {
                int code = 1;
                synchronized (KnockService.this) {
                    Session session = find(request.getToken(), request.getSessionId());
                    if (session != null) {
                        leave(session);
                        code = 0;
                    }
                }
                reply(observer, Knocksession.LeaveChattingRes.newBuilder().setCode(code).build());
            }
        };
    }

    KnockMatchingServiceGrpc.KnockMatchingServiceImplBase matching() {
        return new KnockMatchingServiceGrpc.KnockMatchingServiceImplBase() {
            @Override
            public void joinMatching(Knockmatching.JoinMatchingReq request, StreamObserver<Knockmatching.JoinMatchingRes> observer) {
                int code = 1;
                synchronized (KnockService.this) {
                    Session session = find(request.getToken(), request.getSessionId());
                    if (session != null && session.status != SessionStatus.DeviceOut) {
                        code = 0;
                        if (session.status != SessionStatus.Matched) {
                            leave(session);
                            Session other = null;
                            for (Session waiting : sessions.values()) {
                                timeOut(waiting);
                                if (waiting != session && waiting.status == SessionStatus.Matching
                                        && (other == null || waiting.waitingSince < other.waitingSince)) {
                                    other = waiting;
                                }
                            }
                            if (other == null) {
                                session.status = SessionStatus.Matching;
                                session.waitingSince = System.currentTimeMillis();
                            } else {
                                for (Session s : new Session[]{session, other}) {
                                    s.status = SessionStatus.Matched;
                                    s.inbox.clear();
                                    s.askedBy = 0;
                                }
                                session.peer = other;
                                other.peer = session;
                            }
                        }
                    }
                }
                reply(observer, Knockmatching.JoinMatchingRes.newBuilder().setCode(code).build());
            }
        };
    }

    KnockMessageServiceGrpc.KnockMessageServiceImplBase messages() {
        return new KnockMessageServiceGrpc.KnockMessageServiceImplBase() {
            @Override
            public void messageSend(Knockmessage.MessageSendReq request, StreamObserver<Knockmessage.MessageSendRes> observer) {
                int code = 1;
                synchronized (KnockService.this) {
                    Session session = find(request.getToken(), request.getSessionId());
                    if (session != null && session.peer != null) {
                        Knockmessage.MessageRecvRes.Builder message = Knockmessage.MessageRecvRes.newBuilder()
                                .setCode(0).setType(request.getType()).setContent(request.getContent());
                        if (request.hasMediaInfo()) {
                            Knockmessage.MediaInfoReq media = request.getMediaInfo();
                            FileStore.StoredFile file = files.get(request.getContent());
                            message.setMediaInfo(Knockmessage.MediaInfo.newBuilder().setFid(request.getContent())
                                    .setFName(media.getFName()).setFSize(file == null ? 0 : file.data.length)
                                    .setWidth(media.getWidth()).setHeight(media.getHeight())
                                    .setWaveform(media.getWaveform()).setDuration(media.getDuration()));
                        }
                        deliver(session.peer, message);
                        code = 0;
                    }
                }
                reply(observer, Knockmessage.MessageSendRes.newBuilder().setCode(code).build());
            }

            @Override
            public void messageRecv(Knockmessage.MessageRecvReq request, StreamObserver<Knockmessage.MessageRecvRes> observer) {
                synchronized (KnockService.this) {
                    Session session = find(request.getToken(), request.getSessionId());
                    if (session == null || session.peer == null) {
                        observer.onCompleted();
                        return;
                    }
                    for (Knockmessage.MessageRecvRes message : session.inbox) {
                        if (message.getMsgID() > request.getLastMsgId()) {
                            observer.onNext(message);
                        }
                    }
                    session.receivers.add(observer);
                    ((ServerCallStreamObserver<Knockmessage.MessageRecvRes>) observer).setOnCancelHandler(() -> {
                        synchronized (KnockService.this) {
                            session.receivers.remove(observer);
                        }
                    });
                }
            }

            @Override
            public void joinContact(Knockmessage.JoinContactReq request, StreamObserver<Knockmessage.JoinContactRes> observer) {
                int code = 2;
                synchronized (KnockService.this) {
                    Session session = find(request.getToken(), request.getSessionId());
                    if (session != null && session.peer != null) {
                        if (session.peer.askedBy == request.getUserId()) {
                            code = 1;
                        } else {
                            session.peer.askedBy = request.getUserId();
                            deliver(session.peer, Knockmessage.MessageRecvRes.newBuilder().setCode(0).setType(11)
                                    .setContent(String.valueOf(request.getUserId())));
                            code = 0;
                        }
                    }
                }
                reply(observer, Knockmessage.JoinContactRes.newBuilder().setCode(code).build());
            }

            @Override
            public void allowContact(Knockmessage.AllowContactReq request, StreamObserver<Knockmessage.AllowContactRes> observer) {
                int code = 1;
                synchronized (KnockService.this) {
                    Session session = find(request.getToken(), request.getSessionId());
                    if (session != null && session.peer != null && session.askedBy != 0
                            && String.valueOf(session.askedBy).equals(request.getPeerId())
                            && org.normebex.stubs.server.MessengerServer.makeContacts(session.token, (int) session.askedBy)) {
                        deliver(session.peer, Knockmessage.MessageRecvRes.newBuilder().setCode(0).setType(12));
                        code = 0;
                    }
                }
                reply(observer, Knockmessage.AllowContactRes.newBuilder().setCode(code).build());
            }
        };
    }

    KnockSettingServiceGrpc.KnockSettingServiceImplBase settings() {
        return new KnockSettingServiceGrpc.KnockSettingServiceImplBase() {
            @Override
            public void knockQA(Knocksetting.KnockQAReq request, StreamObserver<Knocksetting.KnockQARes> observer) {
                Knocksetting.KnockQARes.Builder res = Knocksetting.KnockQARes.newBuilder();
                for (int i = 0; i < FAQ.length; i++) {
                    res.addTexts(Knocksetting.QAText.newBuilder().setSeq(i + 1).setQuestion(FAQ[i][0]).setAnswer(FAQ[i][1]));
                }
                reply(observer, res.build());
            }
        };
    }
}
