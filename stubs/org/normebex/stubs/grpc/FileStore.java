/*
 * Stand-in for the file servers behind srv.upload.UploadService, srv.download.DownloadService and
 * solvavel.KnockMediaService: uploaded bytes are kept in memory under a new file id and streamed
 * back on download (moment files in encrypted parts, as download.proto describes).
 */
package org.normebex.stubs.grpc;

import com.google.protobuf.ByteString;

import io.grpc.Status;
import io.grpc.stub.StreamObserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import solvavel.KnockMediaServiceGrpc;
import solvavel.Knockmedia;
import srv.download.Download;
import srv.download.DownloadServiceGrpc;
import srv.upload.Upload;
import srv.upload.UploadServiceGrpc;

/**
 * Serves three gRPC services from one in-memory file map reached through synchronized methods. An
 * upload stream buffers its parts until completion and rejects an empty stream or a label that
 * momentGetPostAuth never issued. Parts without a fid are then stored in arrival order; parts with
 * a fid wait in pending by part index until the count in the stream's first part is reached, and
 * the reply says "continue" until then. Downloads cut the file from the offset into 64 KiB parts,
 * each encrypted under a key from the fid and the password sent with the part before. Knock media
 * joins its chunks into one unlabelled file and returns it in plain 128 KiB slices.
 */
final class FileStore {

    static final int MOMENT_PART = 64 * 1024;
    static final int KNOCK_PART = 128 * 1024;

    /** A stored file and what its upload said about it. */
    static final class StoredFile {
        final String fid;
        final byte[] data;
        final Upload.UpPart info;

        StoredFile(String fid, byte[] data, Upload.UpPart info) {
            this.fid = fid;
            this.data = data;
            this.info = info;
        }
    }

    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, List<StoredFile>> byLabel = new HashMap<>();
    private final Set<String> labels = new HashSet<>();
    /** Parts of files that come in over several streams, by the client's fid. */
    private final Map<String, TreeMap<Integer, Upload.UpPart>> pending = new HashMap<>();

    synchronized String newLabel() {
        String label = UUID.randomUUID().toString().replace("-", "");
        labels.add(label);
        return label;
    }

    synchronized boolean isLabel(String label) {
        return labels.contains(label);
    }

    synchronized StoredFile get(String fid) {
        return files.get(fid);
    }

    /** The files uploaded under an auth label, in upload order. */
    synchronized List<StoredFile> underLabel(String label) {
        List<StoredFile> list = byLabel.get(label);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    synchronized StoredFile put(byte[] data, Upload.UpPart info) {
        String fid = info.getFid().isEmpty() ? UUID.randomUUID().toString().replace("-", "") : info.getFid();
        StoredFile file = new StoredFile(fid, data, info);
        files.put(fid, file);
        if (!info.getLabel().isEmpty()) {
            byLabel.computeIfAbsent(info.getLabel(), k -> new ArrayList<>()).add(file);
        }
        return file;
    }

    /** Takes the parts of one stream; returns the stored file once all its parts are in, else null. */
    private synchronized StoredFile receive(List<Upload.UpPart> parts) {
        Upload.UpPart first = parts.get(0);
        TreeMap<Integer, Upload.UpPart> all;
        if (first.getFid().isEmpty()) {
            all = new TreeMap<>();
        } else {
            all = pending.computeIfAbsent(first.getFid(), k -> new TreeMap<>());
        }
        int order = all.size();
        for (Upload.UpPart part : parts) {
            all.put(first.getFid().isEmpty() ? order++ : part.getPartIndex(), part);
        }
        if (first.getPartCount() > 0 && all.size() < first.getPartCount()) {
            return null;
        }
        pending.remove(first.getFid());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Upload.UpPart part : all.values()) {
            out.writeBytes(part.getData().toByteArray());
        }
        return put(out.toByteArray(), first.toBuilder().clearData().build());
    }

    private StreamObserver<Upload.UpPart> uploadStream(StreamObserver<Upload.UpReply> reply) {
        return new StreamObserver<Upload.UpPart>() {
            final List<Upload.UpPart> parts = new ArrayList<>();

            @Override
            public void onNext(Upload.UpPart part) {
                parts.add(part);
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onCompleted() {
                if (parts.isEmpty()) {
                    reply.onError(Status.INVALID_ARGUMENT.withDescription("no file parts").asRuntimeException());
                    return;
                }
                String label = parts.get(0).getLabel();
                if (!label.isEmpty() && !isLabel(label)) {
                    reply.onError(Status.PERMISSION_DENIED.withDescription("Token: unknown auth label").asRuntimeException());
                    return;
                }
                StoredFile file = receive(parts);
                Upload.UpReply.Builder answer = Upload.UpReply.newBuilder().setCode(200);
                if (file == null) {
                    answer.setMsg("continue").setFid(parts.get(0).getFid());
                } else {
                    answer.setFid(file.fid).setFileName(file.info.getFileName()).setFileSize(file.data.length);
                }
                reply.onNext(answer.build());
                reply.onCompleted();
            }
        };
    }

    UploadServiceGrpc.UploadServiceImplBase uploads() {
        return new UploadServiceGrpc.UploadServiceImplBase() {
            @Override
            public void momentGetPostAuth(Upload.PostAuthReq request, StreamObserver<Upload.PostAuthRes> reply) {
                reply.onNext(Upload.PostAuthRes.newBuilder()
                        .setAuth(Upload.PostAuth.newBuilder().setLabel(newLabel())).build());
                reply.onCompleted();
            }

            @Override
            public StreamObserver<Upload.UpPart> uploadFile(StreamObserver<Upload.UpReply> reply) {
                return uploadStream(reply);
            }

            @Override
            public StreamObserver<Upload.UpPart> uploadPicture(StreamObserver<Upload.UpReply> reply) {
                return uploadStream(reply);
            }
        };
    }

    /** The key of a part: the first 16 bytes of SHA-256(password + fid). */
    static byte[] partKey(String password, String fid) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((password + fid).getBytes(StandardCharsets.UTF_8));
            return Arrays.copyOf(hash, 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES/CTR with a zero IV; the same call encrypts and decrypts. */
    static byte[] crypt(byte[] data, String password, String fid) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(partKey(password, fid), "AES"), new IvParameterSpec(new byte[16]));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void sendFile(String fid, long offset, StreamObserver<Download.DownPart> reply) {
        StoredFile file = get(fid);
        if (file == null) {
            reply.onError(Status.NOT_FOUND.withDescription("no file " + fid).asRuntimeException());
            return;
        }
        String password = "";
        int index = 0;
        for (int from = (int) Math.min(Math.max(offset, 0), file.data.length); from < file.data.length; from += MOMENT_PART) {
            byte[] plain = Arrays.copyOfRange(file.data, from, Math.min(from + MOMENT_PART, file.data.length));
            String next = UUID.randomUUID().toString();
            reply.onNext(Download.DownPart.newBuilder()
                    .setData(ByteString.copyFrom(crypt(plain, password, fid)))
                    .setPassword(next)
                    .setIndex(index++)
                    .setFileSize(file.data.length)
                    .setFileName(file.info.getFileName())
                    .build());
            password = next;
        }
        reply.onCompleted();
    }

    DownloadServiceGrpc.DownloadServiceImplBase downloads() {
        return new DownloadServiceGrpc.DownloadServiceImplBase() {
            @Override
            public void downloadFile(Download.FileReq request, StreamObserver<Download.DownPart> reply) {
                sendFile(request.getFid(), request.getOffset(), reply);
            }

            @Override
            public void downloadGameFile(Download.GameFileReq request, StreamObserver<Download.DownPart> reply) {
                String url = request.getUrl();
                sendFile(url.substring(url.lastIndexOf('/') + 1), request.getOffset(), reply);
            }
        };
    }

    KnockMediaServiceGrpc.KnockMediaServiceImplBase knockMedia() {
        return new KnockMediaServiceGrpc.KnockMediaServiceImplBase() {
            @Override
            public StreamObserver<Knockmedia.UploadReq> upload(StreamObserver<Knockmedia.UploadRes> reply) {
                return new StreamObserver<Knockmedia.UploadReq>() {
                    final ByteArrayOutputStream out = new ByteArrayOutputStream();

                    @Override
                    public void onNext(Knockmedia.UploadReq part) {
                        out.writeBytes(part.getData().toByteArray());
                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onCompleted() {
                        StoredFile file = put(out.toByteArray(), Upload.UpPart.getDefaultInstance());
                        reply.onNext(Knockmedia.UploadRes.newBuilder().setCode(0).setFid(file.fid).build());
                        reply.onCompleted();
                    }
                };
            }

            @Override
            public void download(Knockmedia.DownloadReq request, StreamObserver<Knockmedia.DownloadRes> reply) {
                StoredFile file = get(request.getFid());
                if (file == null) {
                    reply.onError(Status.NOT_FOUND.withDescription("no file " + request.getFid()).asRuntimeException());
                    return;
                }
                for (int from = 0; from < file.data.length; from += KNOCK_PART) {
                    reply.onNext(Knockmedia.DownloadRes.newBuilder().setCode(0)
                            .setPart(ByteString.copyFrom(file.data, from, Math.min(KNOCK_PART, file.data.length - from)))
                            .build());
                }
                reply.onCompleted();
            }
        };
    }
}
