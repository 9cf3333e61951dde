/*
 * Wires a gRPC service, srv.operating.OperatingService, with sixteen unary methods, each pairing
 * one protobuf-lite request type with one response type. Each method descriptor is built on first
 * use and cached in a volatile static field under the class lock. Those same instances feed the
 * three client stub kinds, the server binding and the service descriptor. Client stubs come from
 * newStub, newBlockingStub or newFutureStub and open one new call on their channel per request. On
 * the server, a subclass of OperatingServiceImplBase overrides the handlers it supports, and
 * bindService routes each call through MethodHandlers, whose integer id selects the handler to
 * run.
 */
package srv.operating;

import static io.grpc.MethodDescriptor.generateFullMethodName;

import srv.schema.Schema;

/**
 * Holds only static members and nested types. Its state is the set of lazily filled descriptor
 * caches, which every stub and server binding in the process shares.
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class OperatingServiceGrpc {

  /**
   * The private constructor keeps the class from being instantiated, so callers reach it only
   * through its static getters, stub factories and nested classes.
   */
  private OperatingServiceGrpc() {}

  /**
   * Prefix of every full method name and the name given to the service descriptor. For example,
   * generateFullMethodName with "MomentList" yields "srv.operating.OperatingService/MomentList".
   * Changing it changes the path that clients and servers must agree on.
   */
  public static final java.lang.String SERVICE_NAME = "srv.operating.OperatingService";

  /**
   * Cached MomentList descriptor, null until its getter first runs. It is volatile so that a
   * thread which reads a non-null value also sees every field that the building thread set before
   * storing it.
   */
  private static volatile io.grpc.MethodDescriptor<Operating.OpRequest,
      Operating.MomentsResp> getMomentListMethod;

  /**
   * The annotation records the full name, message types and unary kind for tools that read them by
   * reflection. The getter returns one shared descriptor, built on first use by double-checked
   * locking, so concurrent first callers all receive the same instance.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "MomentList",
      requestType = Operating.OpRequest.class,
      responseType = Operating.MomentsResp.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Operating.OpRequest,
      Operating.MomentsResp> getMomentListMethod() {
    // Copies the volatile field into a local so the common path costs one volatile read and
    // returns exactly the value it checked.
    io.grpc.MethodDescriptor<Operating.OpRequest, Operating.MomentsResp> getMomentListMethod;
    // Fast path: once the descriptor exists, every call skips the lock entirely.
    if ((getMomentListMethod = OperatingServiceGrpc.getMomentListMethod) == null) {
      // The lock is the class object. It is shared with every other descriptor getter and with
      // getServiceDescriptor, so first-time builds across the class run one at a time. The nested
      // calls from getServiceDescriptor re-enter this same monitor, which Java permits.
      synchronized (OperatingServiceGrpc.class) {
        // Second check under the lock: another thread may have stored a descriptor between the
        // unlocked read and lock entry. Without this check, two distinct descriptors could be
        // published, and later identity comparisons would then fail.
        if ((getMomentListMethod = OperatingServiceGrpc.getMomentListMethod) == null) {
          // Builds the descriptor and stores it in both the field and the local. Each marshaller
          // is derived from a message's default instance, whose parser reads incoming bytes.
          // setSampledToLocalTracing(true) marks the method for local trace sampling. The field is
          // written only after build() returns, so no reader sees a half-configured descriptor.
          OperatingServiceGrpc.getMomentListMethod = getMomentListMethod =
              io.grpc.MethodDescriptor.<Operating.OpRequest, Operating.MomentsResp>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "MomentList"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.OpRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.MomentsResp.getDefaultInstance()))
              .build();
        }
      }
    }
    // Returns the local instead of re-reading the field; at this point it is known to be non-null.
    return getMomentListMethod;
  }

  /**
   * Cached MomentBrowse descriptor, published once through the same volatile, lock-guarded pattern
   * as the MomentList field.
   */
  private static volatile io.grpc.MethodDescriptor<Operating.BrowseReq,
      Operating.BrowseRes> getMomentBrowseMethod;

  /**
   * Returns the single MomentBrowse descriptor, whose full name resolves to
   * "srv.operating.OperatingService/MomentBrowse".
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "MomentBrowse",
      requestType = Operating.BrowseReq.class,
      responseType = Operating.BrowseRes.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Operating.BrowseReq,
      Operating.BrowseRes> getMomentBrowseMethod() {
    io.grpc.MethodDescriptor<Operating.BrowseReq, Operating.BrowseRes> getMomentBrowseMethod;
    // Unlocked read; the field is null only until the first build finishes.
    if ((getMomentBrowseMethod = OperatingServiceGrpc.getMomentBrowseMethod) == null) {
      synchronized (OperatingServiceGrpc.class) {
        // Re-read under the class lock so that only one descriptor is ever stored for
        // MomentBrowse.
        if ((getMomentBrowseMethod = OperatingServiceGrpc.getMomentBrowseMethod) == null) {
          // BrowseReq and BrowseRes each get their own marshaller, so one direction's message type
          // can change without touching the other's.
          OperatingServiceGrpc.getMomentBrowseMethod = getMomentBrowseMethod =
              io.grpc.MethodDescriptor.<Operating.BrowseReq, Operating.BrowseRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "MomentBrowse"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.BrowseReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.BrowseRes.getDefaultInstance()))
              .build();
        }
      }
    }
    return getMomentBrowseMethod;
  }

  /**
   * Cached MomentDetail descriptor. Its response type, MomentInfo, comes from the Schema class in
   * srv.schema rather than from Operating.
   */
  private static volatile io.grpc.MethodDescriptor<Operating.Base,
      Schema.MomentInfo> getMomentDetailMethod;

  /**
   * MomentDetail takes Operating.Base, the same request type as MomentDel. The request type alone
   * therefore does not identify the method; only the full method name does.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "MomentDetail",
      requestType = Operating.Base.class,
      responseType = Schema.MomentInfo.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Operating.Base,
      Schema.MomentInfo> getMomentDetailMethod() {
    io.grpc.MethodDescriptor<Operating.Base, Schema.MomentInfo> getMomentDetailMethod;
    if ((getMomentDetailMethod = OperatingServiceGrpc.getMomentDetailMethod) == null) {
      synchronized (OperatingServiceGrpc.class) {
        // Re-checked under the lock for the same reason as the other getters: a concurrent first
        // caller may already have stored the descriptor.
        if ((getMomentDetailMethod = OperatingServiceGrpc.getMomentDetailMethod) == null) {
          // Pairs an Operating request with a Schema response. Both message classes must be
          // present at runtime for the marshallers to be built.
          OperatingServiceGrpc.getMomentDetailMethod = getMomentDetailMethod =
              io.grpc.MethodDescriptor.<Operating.Base, Schema.MomentInfo>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "MomentDetail"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.Base.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Schema.MomentInfo.getDefaultInstance()))
              .build();
        }
      }
    }
    return getMomentDetailMethod;
  }

  /**
   * Cached MomentUserList descriptor. It carries the same OpRequest and MomentsResp types as
   * MomentList but is a separate instance with a separate name.
   */
  private static volatile io.grpc.MethodDescriptor<Operating.OpRequest,
      Operating.MomentsResp> getMomentUserListMethod;

  /**
   * Because its types match MomentList exactly, swapping the two getters anywhere would still
   * compile. Only the name "MomentUserList" set below tells the calls apart on the wire.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "MomentUserList",
      requestType = Operating.OpRequest.class,
      responseType = Operating.MomentsResp.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Operating.OpRequest,
      Operating.MomentsResp> getMomentUserListMethod() {
    io.grpc.MethodDescriptor<Operating.OpRequest, Operating.MomentsResp> getMomentUserListMethod;
    if ((getMomentUserListMethod = OperatingServiceGrpc.getMomentUserListMethod) == null) {
      synchronized (OperatingServiceGrpc.class) {
        if ((getMomentUserListMethod = OperatingServiceGrpc.getMomentUserListMethod) == null) {
          // Builds a descriptor distinct from MomentList's even though the marshallers are made
          // from the same default instances.
          OperatingServiceGrpc.getMomentUserListMethod = getMomentUserListMethod =
              io.grpc.MethodDescriptor.<Operating.OpRequest, Operating.MomentsResp>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "MomentUserList"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.OpRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.MomentsResp.getDefaultInstance()))
              .build();
        }
      }
    }
    return getMomentUserListMethod;
  }

  /**
   * Cached MomentUserBrowse descriptor; null until first requested, then fixed for the life of the
   * class.
   */
  private static volatile io.grpc.MethodDescriptor<Operating.UserBrowseReq,
      Operating.UserBrowseRes> getMomentUserBrowseMethod;

  /**
   * Returns the MomentUserBrowse descriptor, whose full name resolves to
   * "srv.operating.OperatingService/MomentUserBrowse".
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "MomentUserBrowse",
      requestType = Operating.UserBrowseReq.class,
      responseType = Operating.UserBrowseRes.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Operating.UserBrowseReq,
      Operating.UserBrowseRes> getMomentUserBrowseMethod() {
    io.grpc.MethodDescriptor<Operating.UserBrowseReq, Operating.UserBrowseRes> getMomentUserBrowseMethod;
    if ((getMomentUserBrowseMethod = OperatingServiceGrpc.getMomentUserBrowseMethod) == null) {
      synchronized (OperatingServiceGrpc.class) {
        if ((getMomentUserBrowseMethod = OperatingServiceGrpc.getMomentUserBrowseMethod) == null) {
          // UserBrowseReq and UserBrowseRes are separate types from the BrowseReq and BrowseRes
          // used by MomentBrowse, so the two methods cannot share messages.
          OperatingServiceGrpc.getMomentUserBrowseMethod = getMomentUserBrowseMethod =
              io.grpc.MethodDescriptor.<Operating.UserBrowseReq, Operating.UserBrowseRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "MomentUserBrowse"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.UserBrowseReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.UserBrowseRes.getDefaultInstance()))
              .build();
        }
      }
    }
    return getMomentUserBrowseMethod;
  }

  /**
   * Cached MomentPost descriptor. The same message type, Schema.MomentInfo, flows in both
   * directions.
   */
  private static volatile io.grpc.MethodDescriptor<Schema.MomentInfo,
      Schema.MomentInfo> getMomentPostMethod;

  /**
   * MomentPost accepts and returns Schema.MomentInfo. That is also MomentDetail's response type,
   * so a handler may build its reply from the received message type.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "MomentPost",
      requestType = Schema.MomentInfo.class,
      responseType = Schema.MomentInfo.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Schema.MomentInfo,
      Schema.MomentInfo> getMomentPostMethod() {
    io.grpc.MethodDescriptor<Schema.MomentInfo, Schema.MomentInfo> getMomentPostMethod;
    if ((getMomentPostMethod = OperatingServiceGrpc.getMomentPostMethod) == null) {
      synchronized (OperatingServiceGrpc.class) {
        if ((getMomentPostMethod = OperatingServiceGrpc.getMomentPostMethod) == null) {
          // Both marshallers are built from Schema.MomentInfo's default instance because request
          // and response share one type.
          OperatingServiceGrpc.getMomentPostMethod = getMomentPostMethod =
              io.grpc.MethodDescriptor.<Schema.MomentInfo, Schema.MomentInfo>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "MomentPost"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Schema.MomentInfo.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Schema.MomentInfo.getDefaultInstance()))
              .build();
        }
      }
    }
    return getMomentPostMethod;
  }

  /**
   * Cached MomentRelease descriptor; stays null until getMomentReleaseMethod first runs.
   */
  private static volatile io.grpc.MethodDescriptor<Operating.ReleaseReq,
      Operating.ReleaseRes> getMomentReleaseMethod;

  /**
   * Returns the MomentRelease descriptor, whose full name resolves to
   * "srv.operating.OperatingService/MomentRelease".
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "MomentRelease",
      requestType = Operating.ReleaseReq.class,
      responseType = Operating.ReleaseRes.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Operating.ReleaseReq,
      Operating.ReleaseRes> getMomentReleaseMethod() {
    io.grpc.MethodDescriptor<Operating.ReleaseReq, Operating.ReleaseRes> getMomentReleaseMethod;
    if ((getMomentReleaseMethod = OperatingServiceGrpc.getMomentReleaseMethod) == null) {
      synchronized (OperatingServiceGrpc.class) {
        if ((getMomentReleaseMethod = OperatingServiceGrpc.getMomentReleaseMethod) == null) {
          // ReleaseReq and ReleaseRes each get a marshaller from their own default instance.
          OperatingServiceGrpc.getMomentReleaseMethod = getMomentReleaseMethod =
              io.grpc.MethodDescriptor.<Operating.ReleaseReq, Operating.ReleaseRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "MomentRelease"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.ReleaseReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.ReleaseRes.getDefaultInstance()))
              .build();
        }
      }
    }
    return getMomentReleaseMethod;
  }

  /**
   * Cached MomentDel descriptor, separate from the MomentDelete descriptor below even though the
   * names are close.
   */
  private static volatile io.grpc.MethodDescriptor<Operating.Base,
      Operating.Response> getMomentDelMethod;

  /**
   * MomentDel and MomentDelete are two distinct methods. This one takes Operating.Base and answers
   * with Operating.Response, while MomentDelete uses MomDelReq and MomDelRes.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "MomentDel",
      requestType = Operating.Base.class,
      responseType = Operating.Response.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Operating.Base,
      Operating.Response> getMomentDelMethod() {
    io.grpc.MethodDescriptor<Operating.Base, Operating.Response> getMomentDelMethod;
    if ((getMomentDelMethod = OperatingServiceGrpc.getMomentDelMethod) == null) {
      synchronized (OperatingServiceGrpc.class) {
        if ((getMomentDelMethod = OperatingServiceGrpc.getMomentDelMethod) == null) {
          // Stores the MomentDel descriptor; its request marshaller parses the same Operating.Base
          // type as MomentDetail's.
          OperatingServiceGrpc.getMomentDelMethod = getMomentDelMethod =
              io.grpc.MethodDescriptor.<Operating.Base, Operating.Response>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "MomentDel"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.Base.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.Response.getDefaultInstance()))
              .build();
        }
      }
    }
    return getMomentDelMethod;
  }

  /**
   * Cached MomentDelete descriptor, kept apart from MomentDel's field so each method keeps its own
   * message types.
   */
  private static volatile io.grpc.MethodDescriptor<Operating.MomDelReq,
      Operating.MomDelRes> getMomentDeleteMethod;

  /**
   * Returns the MomentDelete descriptor, whose full name resolves to
   * "srv.operating.OperatingService/MomentDelete".
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "MomentDelete",
      requestType = Operating.MomDelReq.class,
      responseType = Operating.MomDelRes.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Operating.MomDelReq,
      Operating.MomDelRes> getMomentDeleteMethod() {
    io.grpc.MethodDescriptor<Operating.MomDelReq, Operating.MomDelRes> getMomentDeleteMethod;
    if ((getMomentDeleteMethod = OperatingServiceGrpc.getMomentDeleteMethod) == null) {
      synchronized (OperatingServiceGrpc.class) {
        if ((getMomentDeleteMethod = OperatingServiceGrpc.getMomentDeleteMethod) == null) {
          // MomDelReq and MomDelRes get their own marshallers, so this method's wire format is
          // independent of MomentDel's.
          OperatingServiceGrpc.getMomentDeleteMethod = getMomentDeleteMethod =
              io.grpc.MethodDescriptor.<Operating.MomDelReq, Operating.MomDelRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "MomentDelete"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.MomDelReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.MomDelRes.getDefaultInstance()))
              .build();
        }
      }
    }
    return getMomentDeleteMethod;
  }

  /**
   * Cached MomentCoverChange descriptor. Schema.CoversInfo is both its request and its response.
   */
  private static volatile io.grpc.MethodDescriptor<Schema.CoversInfo,
      Schema.CoversInfo> getMomentCoverChangeMethod;

  /**
   * MomentCoverChange sends and receives Schema.CoversInfo. MomentCoverQuery returns that same
   * type from a different request type.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "MomentCoverChange",
      requestType = Schema.CoversInfo.class,
      responseType = Schema.CoversInfo.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Schema.CoversInfo,
      Schema.CoversInfo> getMomentCoverChangeMethod() {
    io.grpc.MethodDescriptor<Schema.CoversInfo, Schema.CoversInfo> getMomentCoverChangeMethod;
    if ((getMomentCoverChangeMethod = OperatingServiceGrpc.getMomentCoverChangeMethod) == null) {
      synchronized (OperatingServiceGrpc.class) {
        if ((getMomentCoverChangeMethod = OperatingServiceGrpc.getMomentCoverChangeMethod) == null) {
          // Both marshallers come from Schema.CoversInfo's default instance because the two
          // directions share one type.
          OperatingServiceGrpc.getMomentCoverChangeMethod = getMomentCoverChangeMethod =
              io.grpc.MethodDescriptor.<Schema.CoversInfo, Schema.CoversInfo>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "MomentCoverChange"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Schema.CoversInfo.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Schema.CoversInfo.getDefaultInstance()))
              .build();
        }
      }
    }
    return getMomentCoverChangeMethod;
  }

  /**
   * Cached MomentCoverQuery descriptor; null until its getter first runs.
   */
  private static volatile io.grpc.MethodDescriptor<Operating.CoverReq,
      Schema.CoversInfo> getMomentCoverQueryMethod;

  /**
   * Takes Operating.CoverReq and returns Schema.CoversInfo, the same response type that
   * MomentCoverChange uses.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "MomentCoverQuery",
      requestType = Operating.CoverReq.class,
      responseType = Schema.CoversInfo.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Operating.CoverReq,
      Schema.CoversInfo> getMomentCoverQueryMethod() {
    io.grpc.MethodDescriptor<Operating.CoverReq, Schema.CoversInfo> getMomentCoverQueryMethod;
    if ((getMomentCoverQueryMethod = OperatingServiceGrpc.getMomentCoverQueryMethod) == null) {
      synchronized (OperatingServiceGrpc.class) {
        if ((getMomentCoverQueryMethod = OperatingServiceGrpc.getMomentCoverQueryMethod) == null) {
          // Mixes an Operating request with a Schema response, as MomentDetail does.
          OperatingServiceGrpc.getMomentCoverQueryMethod = getMomentCoverQueryMethod =
              io.grpc.MethodDescriptor.<Operating.CoverReq, Schema.CoversInfo>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "MomentCoverQuery"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.CoverReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Schema.CoversInfo.getDefaultInstance()))
              .build();
        }
      }
    }
    return getMomentCoverQueryMethod;
  }

  /**
   * Cached MomentAlbumIndex descriptor, built lazily like the rest.
   */
  private static volatile io.grpc.MethodDescriptor<Operating.AlbumReq,
      Operating.AlbumRes> getMomentAlbumIndexMethod;

  /**
   * Returns the MomentAlbumIndex descriptor, whose full name resolves to
   * "srv.operating.OperatingService/MomentAlbumIndex".
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "MomentAlbumIndex",
      requestType = Operating.AlbumReq.class,
      responseType = Operating.AlbumRes.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Operating.AlbumReq,
      Operating.AlbumRes> getMomentAlbumIndexMethod() {
    io.grpc.MethodDescriptor<Operating.AlbumReq, Operating.AlbumRes> getMomentAlbumIndexMethod;
    if ((getMomentAlbumIndexMethod = OperatingServiceGrpc.getMomentAlbumIndexMethod) == null) {
      synchronized (OperatingServiceGrpc.class) {
        if ((getMomentAlbumIndexMethod = OperatingServiceGrpc.getMomentAlbumIndexMethod) == null) {
          OperatingServiceGrpc.getMomentAlbumIndexMethod = getMomentAlbumIndexMethod =
              io.grpc.MethodDescriptor.<Operating.AlbumReq, Operating.AlbumRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "MomentAlbumIndex"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.AlbumReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.AlbumRes.getDefaultInstance()))
              .build();
        }
      }
    }
    return getMomentAlbumIndexMethod;
  }

  /**
   * Cached MomentStayDuring descriptor, filled by the first caller of its getter.
   */
  private static volatile io.grpc.MethodDescriptor<Operating.StayReq,
      Operating.StayRes> getMomentStayDuringMethod;

  /**
   * Returns the MomentStayDuring descriptor, pairing StayReq with StayRes.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "MomentStayDuring",
      requestType = Operating.StayReq.class,
      responseType = Operating.StayRes.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Operating.StayReq,
      Operating.StayRes> getMomentStayDuringMethod() {
    io.grpc.MethodDescriptor<Operating.StayReq, Operating.StayRes> getMomentStayDuringMethod;
    if ((getMomentStayDuringMethod = OperatingServiceGrpc.getMomentStayDuringMethod) == null) {
      synchronized (OperatingServiceGrpc.class) {
        if ((getMomentStayDuringMethod = OperatingServiceGrpc.getMomentStayDuringMethod) == null) {
          OperatingServiceGrpc.getMomentStayDuringMethod = getMomentStayDuringMethod =
              io.grpc.MethodDescriptor.<Operating.StayReq, Operating.StayRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "MomentStayDuring"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.StayReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.StayRes.getDefaultInstance()))
              .build();
        }
      }
    }
    return getMomentStayDuringMethod;
  }

  /**
   * Cached MomentNotice descriptor, filled on first request.
   */
  private static volatile io.grpc.MethodDescriptor<Operating.NoticeReq,
      Operating.NoticeRes> getMomentNoticeMethod;

  /**
   * Returns the MomentNotice descriptor, whose full name resolves to
   * "srv.operating.OperatingService/MomentNotice".
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "MomentNotice",
      requestType = Operating.NoticeReq.class,
      responseType = Operating.NoticeRes.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Operating.NoticeReq,
      Operating.NoticeRes> getMomentNoticeMethod() {
    io.grpc.MethodDescriptor<Operating.NoticeReq, Operating.NoticeRes> getMomentNoticeMethod;
    if ((getMomentNoticeMethod = OperatingServiceGrpc.getMomentNoticeMethod) == null) {
      synchronized (OperatingServiceGrpc.class) {
        if ((getMomentNoticeMethod = OperatingServiceGrpc.getMomentNoticeMethod) == null) {
          OperatingServiceGrpc.getMomentNoticeMethod = getMomentNoticeMethod =
              io.grpc.MethodDescriptor.<Operating.NoticeReq, Operating.NoticeRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "MomentNotice"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.NoticeReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.NoticeRes.getDefaultInstance()))
              .build();
        }
      }
    }
    return getMomentNoticeMethod;
  }

  /**
   * Cached MomentParseUrl descriptor. Its message types use Request and Reply suffixes rather than
   * Req and Res.
   */
  private static volatile io.grpc.MethodDescriptor<Operating.ParseUrlRequest,
      Operating.ParseUrlReply> getMomentParseUrlMethod;

  /**
   * Returns the MomentParseUrl descriptor, pairing ParseUrlRequest with ParseUrlReply.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "MomentParseUrl",
      requestType = Operating.ParseUrlRequest.class,
      responseType = Operating.ParseUrlReply.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Operating.ParseUrlRequest,
      Operating.ParseUrlReply> getMomentParseUrlMethod() {
    io.grpc.MethodDescriptor<Operating.ParseUrlRequest, Operating.ParseUrlReply> getMomentParseUrlMethod;
    if ((getMomentParseUrlMethod = OperatingServiceGrpc.getMomentParseUrlMethod) == null) {
      synchronized (OperatingServiceGrpc.class) {
        if ((getMomentParseUrlMethod = OperatingServiceGrpc.getMomentParseUrlMethod) == null) {
          OperatingServiceGrpc.getMomentParseUrlMethod = getMomentParseUrlMethod =
              io.grpc.MethodDescriptor.<Operating.ParseUrlRequest, Operating.ParseUrlReply>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "MomentParseUrl"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.ParseUrlRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.ParseUrlReply.getDefaultInstance()))
              .build();
        }
      }
    }
    return getMomentParseUrlMethod;
  }

  /**
   * Cached MomentHasData descriptor, the last of the sixteen method descriptors the class holds.
   */
  private static volatile io.grpc.MethodDescriptor<Operating.MomentHasDataReq,
      Operating.MomentHasDataRes> getMomentHasDataMethod;

  /**
   * Returns the MomentHasData descriptor, whose full name resolves to
   * "srv.operating.OperatingService/MomentHasData".
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "MomentHasData",
      requestType = Operating.MomentHasDataReq.class,
      responseType = Operating.MomentHasDataRes.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Operating.MomentHasDataReq,
      Operating.MomentHasDataRes> getMomentHasDataMethod() {
    io.grpc.MethodDescriptor<Operating.MomentHasDataReq, Operating.MomentHasDataRes> getMomentHasDataMethod;
    if ((getMomentHasDataMethod = OperatingServiceGrpc.getMomentHasDataMethod) == null) {
      synchronized (OperatingServiceGrpc.class) {
        if ((getMomentHasDataMethod = OperatingServiceGrpc.getMomentHasDataMethod) == null) {
          // Built the same way as every other descriptor. A new method added to the service needs
          // its own field, getter, id constant, handler case, binding and descriptor entry.
          OperatingServiceGrpc.getMomentHasDataMethod = getMomentHasDataMethod =
              io.grpc.MethodDescriptor.<Operating.MomentHasDataReq, Operating.MomentHasDataRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "MomentHasData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.MomentHasDataReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Operating.MomentHasDataRes.getDefaultInstance()))
              .build();
        }
      }
    }
    return getMomentHasDataMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static OperatingServiceStub newStub(io.grpc.Channel channel) {
    // The factory lets the shared stub base create an OperatingServiceStub through the private
    // constructor, which is not reachable from outside this class.
    io.grpc.stub.AbstractStub.StubFactory<OperatingServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<OperatingServiceStub>() {
        @java.lang.Override
        public OperatingServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          // Calls the private constructor. The outer class can reach it, but callers of the public
          // API cannot.
          return new OperatingServiceStub(channel, callOptions);
        }
      };
    // Creates the first async stub on the channel with default call options. Later variants made
    // with deadlines or other options go through the stub's build method.
    return OperatingServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static OperatingServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern as newStub, here producing blocking stubs from a channel and call
    // options.
    io.grpc.stub.AbstractStub.StubFactory<OperatingServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<OperatingServiceBlockingStub>() {
        @java.lang.Override
        public OperatingServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new OperatingServiceBlockingStub(channel, callOptions);
        }
      };
    // Returns a blocking stub on the channel. Each of its methods waits on the calling thread for
    // the single response.
    return OperatingServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static OperatingServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same factory pattern, producing stubs whose methods return ListenableFuture results.
    io.grpc.stub.AbstractStub.StubFactory<OperatingServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<OperatingServiceFutureStub>() {
        @java.lang.Override
        public OperatingServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new OperatingServiceFutureStub(channel, callOptions);
        }
      };
    // Returns a future stub on the channel with default call options.
    return OperatingServiceFutureStub.newStub(factory, channel);
  }

  /**
   * Server-side base class. Every handler defaults to answering UNIMPLEMENTED, so a subclass
   * overrides only the methods it serves. Calls to the others still complete with that error
   * instead of hanging.
   */
  public static abstract class OperatingServiceImplBase implements io.grpc.BindableService {

    /**
     * Default MomentList handler. A subclass that overrides it must finish the call through
     * responseObserver, normally with one onNext and then onCompleted, or with onError.
     */
    public void momentList(Operating.OpRequest request,
        io.grpc.stub.StreamObserver<Operating.MomentsResp> responseObserver) {
      // Ends the call at once with an UNIMPLEMENTED status that names the method. The request is
      // not read.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getMomentListMethod(), responseObserver);
    }

    public void momentBrowse(Operating.BrowseReq request,
        io.grpc.stub.StreamObserver<Operating.BrowseRes> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getMomentBrowseMethod(), responseObserver);
    }

    public void momentDetail(Operating.Base request,
        io.grpc.stub.StreamObserver<Schema.MomentInfo> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getMomentDetailMethod(), responseObserver);
    }

    public void momentUserList(Operating.OpRequest request,
        io.grpc.stub.StreamObserver<Operating.MomentsResp> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getMomentUserListMethod(), responseObserver);
    }

    public void momentUserBrowse(Operating.UserBrowseReq request,
        io.grpc.stub.StreamObserver<Operating.UserBrowseRes> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getMomentUserBrowseMethod(), responseObserver);
    }

    /**
     * Default MomentPost handler; answers UNIMPLEMENTED until a subclass overrides it.
     */
    public void momentPost(Schema.MomentInfo request,
        io.grpc.stub.StreamObserver<Schema.MomentInfo> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getMomentPostMethod(), responseObserver);
    }

    public void momentRelease(Operating.ReleaseReq request,
        io.grpc.stub.StreamObserver<Operating.ReleaseRes> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getMomentReleaseMethod(), responseObserver);
    }

    /**
     * Default MomentDel handler. It is separate from momentDelete below, so overriding one leaves
     * the other unimplemented.
     */
    public void momentDel(Operating.Base request,
        io.grpc.stub.StreamObserver<Operating.Response> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getMomentDelMethod(), responseObserver);
    }

    public void momentDelete(Operating.MomDelReq request,
        io.grpc.stub.StreamObserver<Operating.MomDelRes> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getMomentDeleteMethod(), responseObserver);
    }

    public void momentCoverChange(Schema.CoversInfo request,
        io.grpc.stub.StreamObserver<Schema.CoversInfo> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getMomentCoverChangeMethod(), responseObserver);
    }

    public void momentCoverQuery(Operating.CoverReq request,
        io.grpc.stub.StreamObserver<Schema.CoversInfo> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getMomentCoverQueryMethod(), responseObserver);
    }

    public void momentAlbumIndex(Operating.AlbumReq request,
        io.grpc.stub.StreamObserver<Operating.AlbumRes> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getMomentAlbumIndexMethod(), responseObserver);
    }

    public void momentStayDuring(Operating.StayReq request,
        io.grpc.stub.StreamObserver<Operating.StayRes> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getMomentStayDuringMethod(), responseObserver);
    }

    public void momentNotice(Operating.NoticeReq request,
        io.grpc.stub.StreamObserver<Operating.NoticeRes> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getMomentNoticeMethod(), responseObserver);
    }

    public void momentParseUrl(Operating.ParseUrlRequest request,
        io.grpc.stub.StreamObserver<Operating.ParseUrlReply> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getMomentParseUrlMethod(), responseObserver);
    }

    /**
     * Default MomentHasData handler, the last of the sixteen overridable handlers.
     */
    public void momentHasData(Operating.MomentHasDataReq request,
        io.grpc.stub.StreamObserver<Operating.MomentHasDataRes> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getMomentHasDataMethod(), responseObserver);
    }

    /**
     * Final, so subclasses cannot change how methods are bound. Each binding pairs a cached
     * descriptor with a MethodHandlers that holds this instance and the matching METHODID
     * constant.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      // Builds from the shared service descriptor. The definition's build checks that each
      // descriptor method has exactly one binding and that each bound descriptor is the same
      // instance held there. That check holds because every getter returns its one cached
      // descriptor.
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getMomentListMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Operating.OpRequest,
                Operating.MomentsResp>(
                  this, METHODID_MOMENT_LIST)))
          .addMethod(
            getMomentBrowseMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Operating.BrowseReq,
                Operating.BrowseRes>(
                  this, METHODID_MOMENT_BROWSE)))
          .addMethod(
            getMomentDetailMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Operating.Base,
                Schema.MomentInfo>(
                  this, METHODID_MOMENT_DETAIL)))
          .addMethod(
            getMomentUserListMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Operating.OpRequest,
                Operating.MomentsResp>(
                  this, METHODID_MOMENT_USER_LIST)))
          .addMethod(
            getMomentUserBrowseMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Operating.UserBrowseReq,
                Operating.UserBrowseRes>(
                  this, METHODID_MOMENT_USER_BROWSE)))
          .addMethod(
            getMomentPostMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Schema.MomentInfo,
                Schema.MomentInfo>(
                  this, METHODID_MOMENT_POST)))
          .addMethod(
            getMomentReleaseMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Operating.ReleaseReq,
                Operating.ReleaseRes>(
                  this, METHODID_MOMENT_RELEASE)))
          .addMethod(
            getMomentDelMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Operating.Base,
                Operating.Response>(
                  this, METHODID_MOMENT_DEL)))
          .addMethod(
            getMomentDeleteMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Operating.MomDelReq,
                Operating.MomDelRes>(
                  this, METHODID_MOMENT_DELETE)))
          .addMethod(
            getMomentCoverChangeMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Schema.CoversInfo,
                Schema.CoversInfo>(
                  this, METHODID_MOMENT_COVER_CHANGE)))
          .addMethod(
            getMomentCoverQueryMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Operating.CoverReq,
                Schema.CoversInfo>(
                  this, METHODID_MOMENT_COVER_QUERY)))
          .addMethod(
            getMomentAlbumIndexMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Operating.AlbumReq,
                Operating.AlbumRes>(
                  this, METHODID_MOMENT_ALBUM_INDEX)))
          .addMethod(
            getMomentStayDuringMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Operating.StayReq,
                Operating.StayRes>(
                  this, METHODID_MOMENT_STAY_DURING)))
          .addMethod(
            getMomentNoticeMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Operating.NoticeReq,
                Operating.NoticeRes>(
                  this, METHODID_MOMENT_NOTICE)))
          .addMethod(
            getMomentParseUrlMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Operating.ParseUrlRequest,
                Operating.ParseUrlReply>(
                  this, METHODID_MOMENT_PARSE_URL)))
          .addMethod(
            getMomentHasDataMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Operating.MomentHasDataReq,
                Operating.MomentHasDataRes>(
                  this, METHODID_MOMENT_HAS_DATA)))
          .build();
    }
  }

  /**
   * Async client stub. Each method returns immediately, and the outcome arrives on the given
   * StreamObserver as one onNext followed by onCompleted, or as onError.
   */
  public static final class OperatingServiceStub extends io.grpc.stub.AbstractAsyncStub<OperatingServiceStub> {
    /**
     * Private, so instances come only from newStub or from build when a variant with different
     * call options is made.
     */
    private OperatingServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Called by the stub base whenever a copy with new call options is needed, for example a
     * deadline. It keeps the same concrete stub type.
     */
    @java.lang.Override
    protected OperatingServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new OperatingServiceStub(channel, callOptions);
    }

    /**
     * Sends one OpRequest on the MomentList method. The observer is not invoked on the calling
     * thread as part of this call.
     */
    public void momentList(Operating.OpRequest request,
        io.grpc.stub.StreamObserver<Operating.MomentsResp> responseObserver) {
      // Opens a fresh call with this stub's options for every invocation, sends the single request
      // and half-closes. Responses go to responseObserver.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getMomentListMethod(), getCallOptions()), request, responseObserver);
    }

    public void momentBrowse(Operating.BrowseReq request,
        io.grpc.stub.StreamObserver<Operating.BrowseRes> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getMomentBrowseMethod(), getCallOptions()), request, responseObserver);
    }

    public void momentDetail(Operating.Base request,
        io.grpc.stub.StreamObserver<Schema.MomentInfo> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getMomentDetailMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Same call path as momentList but on the MomentUserList descriptor. The two share message
     * types, so the method name is the only difference on the wire.
     */
    public void momentUserList(Operating.OpRequest request,
        io.grpc.stub.StreamObserver<Operating.MomentsResp> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getMomentUserListMethod(), getCallOptions()), request, responseObserver);
    }

    public void momentUserBrowse(Operating.UserBrowseReq request,
        io.grpc.stub.StreamObserver<Operating.UserBrowseRes> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getMomentUserBrowseMethod(), getCallOptions()), request, responseObserver);
    }

    public void momentPost(Schema.MomentInfo request,
        io.grpc.stub.StreamObserver<Schema.MomentInfo> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getMomentPostMethod(), getCallOptions()), request, responseObserver);
    }

    public void momentRelease(Operating.ReleaseReq request,
        io.grpc.stub.StreamObserver<Operating.ReleaseRes> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getMomentReleaseMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Calls MomentDel, not MomentDelete; the two differ in both name and message types.
     */
    public void momentDel(Operating.Base request,
        io.grpc.stub.StreamObserver<Operating.Response> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getMomentDelMethod(), getCallOptions()), request, responseObserver);
    }

    public void momentDelete(Operating.MomDelReq request,
        io.grpc.stub.StreamObserver<Operating.MomDelRes> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getMomentDeleteMethod(), getCallOptions()), request, responseObserver);
    }

    public void momentCoverChange(Schema.CoversInfo request,
        io.grpc.stub.StreamObserver<Schema.CoversInfo> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getMomentCoverChangeMethod(), getCallOptions()), request, responseObserver);
    }

    public void momentCoverQuery(Operating.CoverReq request,
        io.grpc.stub.StreamObserver<Schema.CoversInfo> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getMomentCoverQueryMethod(), getCallOptions()), request, responseObserver);
    }

    public void momentAlbumIndex(Operating.AlbumReq request,
        io.grpc.stub.StreamObserver<Operating.AlbumRes> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getMomentAlbumIndexMethod(), getCallOptions()), request, responseObserver);
    }

    public void momentStayDuring(Operating.StayReq request,
        io.grpc.stub.StreamObserver<Operating.StayRes> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getMomentStayDuringMethod(), getCallOptions()), request, responseObserver);
    }

    public void momentNotice(Operating.NoticeReq request,
        io.grpc.stub.StreamObserver<Operating.NoticeRes> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getMomentNoticeMethod(), getCallOptions()), request, responseObserver);
    }

    public void momentParseUrl(Operating.ParseUrlRequest request,
        io.grpc.stub.StreamObserver<Operating.ParseUrlReply> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getMomentParseUrlMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Last async method; like the others, each call starts a new unary call on the channel.
     */
    public void momentHasData(Operating.MomentHasDataReq request,
        io.grpc.stub.StreamObserver<Operating.MomentHasDataRes> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getMomentHasDataMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Blocking client stub. Each method holds the calling thread until the single response arrives
   * and returns it, or throws StatusRuntimeException when the call ends with a non-OK status.
   */
  public static final class OperatingServiceBlockingStub extends io.grpc.stub.AbstractBlockingStub<OperatingServiceBlockingStub> {
    /**
     * Private, so instances come only from newBlockingStub or from build.
     */
    private OperatingServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Creates a copy carrying new call options, used when the stub base makes a variant such as
     * one with a deadline.
     */
    @java.lang.Override
    protected OperatingServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new OperatingServiceBlockingStub(channel, callOptions);
    }

    /**
     * Returns the MomentsResp, or throws if the server answers with an error status, for example
     * UNIMPLEMENTED when the handler is not overridden.
     */
    public Operating.MomentsResp momentList(Operating.OpRequest request) {
      // blockingUnaryCall creates the call itself from the channel, descriptor and options, so no
      // call is left open after this returns or throws.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getMomentListMethod(), getCallOptions(), request);
    }

    public Operating.BrowseRes momentBrowse(Operating.BrowseReq request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getMomentBrowseMethod(), getCallOptions(), request);
    }

    public Schema.MomentInfo momentDetail(Operating.Base request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getMomentDetailMethod(), getCallOptions(), request);
    }

    public Operating.MomentsResp momentUserList(Operating.OpRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getMomentUserListMethod(), getCallOptions(), request);
    }

    public Operating.UserBrowseRes momentUserBrowse(Operating.UserBrowseReq request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getMomentUserBrowseMethod(), getCallOptions(), request);
    }

    public Schema.MomentInfo momentPost(Schema.MomentInfo request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getMomentPostMethod(), getCallOptions(), request);
    }

    public Operating.ReleaseRes momentRelease(Operating.ReleaseReq request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getMomentReleaseMethod(), getCallOptions(), request);
    }

    /**
     * Blocking call to MomentDel; a failure is raised as StatusRuntimeException rather than
     * returned in Operating.Response.
     */
    public Operating.Response momentDel(Operating.Base request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getMomentDelMethod(), getCallOptions(), request);
    }

    public Operating.MomDelRes momentDelete(Operating.MomDelReq request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getMomentDeleteMethod(), getCallOptions(), request);
    }

    public Schema.CoversInfo momentCoverChange(Schema.CoversInfo request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getMomentCoverChangeMethod(), getCallOptions(), request);
    }

    public Schema.CoversInfo momentCoverQuery(Operating.CoverReq request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getMomentCoverQueryMethod(), getCallOptions(), request);
    }

    public Operating.AlbumRes momentAlbumIndex(Operating.AlbumReq request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getMomentAlbumIndexMethod(), getCallOptions(), request);
    }

    public Operating.StayRes momentStayDuring(Operating.StayReq request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getMomentStayDuringMethod(), getCallOptions(), request);
    }

    public Operating.NoticeRes momentNotice(Operating.NoticeReq request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getMomentNoticeMethod(), getCallOptions(), request);
    }

    public Operating.ParseUrlReply momentParseUrl(Operating.ParseUrlRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getMomentParseUrlMethod(), getCallOptions(), request);
    }

    /**
     * Last blocking method; its error handling is the same as every other method in this stub.
     */
    public Operating.MomentHasDataRes momentHasData(Operating.MomentHasDataReq request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getMomentHasDataMethod(), getCallOptions(), request);
    }
  }

  /**
   * Future-based client stub. Each method returns a ListenableFuture that completes with the
   * response or fails with the call's status.
   */
  public static final class OperatingServiceFutureStub extends io.grpc.stub.AbstractFutureStub<OperatingServiceFutureStub> {
    /**
     * Private, so instances come only from newFutureStub or from build.
     */
    private OperatingServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Creates a copy carrying new call options, keeping the future stub type.
     */
    @java.lang.Override
    protected OperatingServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new OperatingServiceFutureStub(channel, callOptions);
    }

    /**
     * Starts the MomentList call and returns without waiting; cancelling the returned future
     * cancels the underlying call.
     */
    public com.google.common.util.concurrent.ListenableFuture<Operating.MomentsResp> momentList(
        Operating.OpRequest request) {
      // Opens a new call per invocation; futureUnaryCall sends the single request and links the
      // future to the call's outcome.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getMomentListMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Operating.BrowseRes> momentBrowse(
        Operating.BrowseReq request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getMomentBrowseMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Schema.MomentInfo> momentDetail(
        Operating.Base request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getMomentDetailMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Operating.MomentsResp> momentUserList(
        Operating.OpRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getMomentUserListMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Operating.UserBrowseRes> momentUserBrowse(
        Operating.UserBrowseReq request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getMomentUserBrowseMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Schema.MomentInfo> momentPost(
        Schema.MomentInfo request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getMomentPostMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Operating.ReleaseRes> momentRelease(
        Operating.ReleaseReq request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getMomentReleaseMethod(), getCallOptions()), request);
    }

    /**
     * Future form of MomentDel; failures surface when the future is read, not when this method
     * returns.
     */
    public com.google.common.util.concurrent.ListenableFuture<Operating.Response> momentDel(
        Operating.Base request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getMomentDelMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Operating.MomDelRes> momentDelete(
        Operating.MomDelReq request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getMomentDeleteMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Schema.CoversInfo> momentCoverChange(
        Schema.CoversInfo request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getMomentCoverChangeMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Schema.CoversInfo> momentCoverQuery(
        Operating.CoverReq request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getMomentCoverQueryMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Operating.AlbumRes> momentAlbumIndex(
        Operating.AlbumReq request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getMomentAlbumIndexMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Operating.StayRes> momentStayDuring(
        Operating.StayReq request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getMomentStayDuringMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Operating.NoticeRes> momentNotice(
        Operating.NoticeReq request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getMomentNoticeMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Operating.ParseUrlReply> momentParseUrl(
        Operating.ParseUrlRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getMomentParseUrlMethod(), getCallOptions()), request);
    }

    /**
     * Last future method; it returns a future of MomentHasDataRes.
     */
    public com.google.common.util.concurrent.ListenableFuture<Operating.MomentHasDataRes> momentHasData(
        Operating.MomentHasDataReq request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getMomentHasDataMethod(), getCallOptions()), request);
    }
  }

  /**
   * Ids used only inside this class to route server calls. Each value must be unique and must
   * match both the case in MethodHandlers.invoke and the binding in bindService, or requests are
   * cast to the wrong type.
   */
  private static final int METHODID_MOMENT_LIST = 0;
  private static final int METHODID_MOMENT_BROWSE = 1;
  private static final int METHODID_MOMENT_DETAIL = 2;
  private static final int METHODID_MOMENT_USER_LIST = 3;
  private static final int METHODID_MOMENT_USER_BROWSE = 4;
  private static final int METHODID_MOMENT_POST = 5;
  private static final int METHODID_MOMENT_RELEASE = 6;
  /**
   * Id 7 is MomentDel and id 8 is MomentDelete; the two handlers take different request types.
   */
  private static final int METHODID_MOMENT_DEL = 7;
  private static final int METHODID_MOMENT_DELETE = 8;
  private static final int METHODID_MOMENT_COVER_CHANGE = 9;
  private static final int METHODID_MOMENT_COVER_QUERY = 10;
  private static final int METHODID_MOMENT_ALBUM_INDEX = 11;
  private static final int METHODID_MOMENT_STAY_DURING = 12;
  private static final int METHODID_MOMENT_NOTICE = 13;
  private static final int METHODID_MOMENT_PARSE_URL = 14;
  /**
   * Highest id, 15, so the sixteen ids run from 0 to 15 with no gaps.
   */
  private static final int METHODID_MOMENT_HAS_DATA = 15;

  /**
   * Adapts a service instance plus a method id to the call interfaces the gRPC server runtime
   * expects. One instance exists per bound method, and all of them share the same service
   * instance.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The implementation whose handlers are invoked; it is the object whose bindService created
     * this handler.
     */
    private final OperatingServiceImplBase serviceImpl;
    /**
     * Selects which handler invoke dispatches to; fixed at construction.
     */
    private final int methodId;

    MethodHandlers(OperatingServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Two-argument entry point, shared by the unary and server-streaming interfaces. All sixteen
     * methods here are unary, so every incoming request arrives through this path.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Switches on the id fixed at construction. For example, id 3 casts the request to OpRequest
      // and calls momentUserList.
      switch (methodId) {
        // Each case casts to the concrete types for that id. The unchecked casts hold only because
        // bindService pairs each id with the descriptor whose marshallers produce those types.
        case METHODID_MOMENT_LIST:
          serviceImpl.momentList((Operating.OpRequest) request,
              (io.grpc.stub.StreamObserver<Operating.MomentsResp>) responseObserver);
          break;
        case METHODID_MOMENT_BROWSE:
          serviceImpl.momentBrowse((Operating.BrowseReq) request,
              (io.grpc.stub.StreamObserver<Operating.BrowseRes>) responseObserver);
          break;
        case METHODID_MOMENT_DETAIL:
          serviceImpl.momentDetail((Operating.Base) request,
              (io.grpc.stub.StreamObserver<Schema.MomentInfo>) responseObserver);
          break;
        case METHODID_MOMENT_USER_LIST:
          serviceImpl.momentUserList((Operating.OpRequest) request,
              (io.grpc.stub.StreamObserver<Operating.MomentsResp>) responseObserver);
          break;
        case METHODID_MOMENT_USER_BROWSE:
          serviceImpl.momentUserBrowse((Operating.UserBrowseReq) request,
              (io.grpc.stub.StreamObserver<Operating.UserBrowseRes>) responseObserver);
          break;
        case METHODID_MOMENT_POST:
          serviceImpl.momentPost((Schema.MomentInfo) request,
              (io.grpc.stub.StreamObserver<Schema.MomentInfo>) responseObserver);
          break;
        case METHODID_MOMENT_RELEASE:
          serviceImpl.momentRelease((Operating.ReleaseReq) request,
              (io.grpc.stub.StreamObserver<Operating.ReleaseRes>) responseObserver);
          break;
        case METHODID_MOMENT_DEL:
          serviceImpl.momentDel((Operating.Base) request,
              (io.grpc.stub.StreamObserver<Operating.Response>) responseObserver);
          break;
        case METHODID_MOMENT_DELETE:
          serviceImpl.momentDelete((Operating.MomDelReq) request,
              (io.grpc.stub.StreamObserver<Operating.MomDelRes>) responseObserver);
          break;
        case METHODID_MOMENT_COVER_CHANGE:
          serviceImpl.momentCoverChange((Schema.CoversInfo) request,
              (io.grpc.stub.StreamObserver<Schema.CoversInfo>) responseObserver);
          break;
        case METHODID_MOMENT_COVER_QUERY:
          serviceImpl.momentCoverQuery((Operating.CoverReq) request,
              (io.grpc.stub.StreamObserver<Schema.CoversInfo>) responseObserver);
          break;
        case METHODID_MOMENT_ALBUM_INDEX:
          serviceImpl.momentAlbumIndex((Operating.AlbumReq) request,
              (io.grpc.stub.StreamObserver<Operating.AlbumRes>) responseObserver);
          break;
        case METHODID_MOMENT_STAY_DURING:
          serviceImpl.momentStayDuring((Operating.StayReq) request,
              (io.grpc.stub.StreamObserver<Operating.StayRes>) responseObserver);
          break;
        case METHODID_MOMENT_NOTICE:
          serviceImpl.momentNotice((Operating.NoticeReq) request,
              (io.grpc.stub.StreamObserver<Operating.NoticeRes>) responseObserver);
          break;
        case METHODID_MOMENT_PARSE_URL:
          serviceImpl.momentParseUrl((Operating.ParseUrlRequest) request,
              (io.grpc.stub.StreamObserver<Operating.ParseUrlReply>) responseObserver);
          break;
        case METHODID_MOMENT_HAS_DATA:
          serviceImpl.momentHasData((Operating.MomentHasDataReq) request,
              (io.grpc.stub.StreamObserver<Operating.MomentHasDataRes>) responseObserver);
          break;
        // Reached only if an id has no case here. The constants above all have one, so this would
        // mean a binding was added without a matching case.
        default:
          throw new AssertionError();
      }
    }

    /**
     * One-argument entry point used for client-streaming and bidirectional methods. None of the
     * sixteen methods are streaming, so the switch has no cases.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Every id falls to the default and throws AssertionError. bindService binds all methods as
      // unary, so this path is never reached.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Cached service descriptor, filled once under the class lock like the method descriptor fields.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Returns the one service descriptor listing all sixteen methods. bindService depends on it, so
   * the first server binding also triggers a build here.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Reads the volatile field once into a local so the fast path needs a single volatile read.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      // The same class monitor the descriptor getters use; their nested synchronized blocks
      // re-enter it without blocking.
      synchronized (OperatingServiceGrpc.class) {
        // Re-read under the lock in case another thread finished the build while this one waited.
        result = serviceDescriptor;
        if (result == null) {
          // Adds each method through its getter, building any descriptor not yet cached. build
          // checks that every method belongs to SERVICE_NAME and that no full method name repeats.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .addMethod(getMomentListMethod())
              .addMethod(getMomentBrowseMethod())
              .addMethod(getMomentDetailMethod())
              .addMethod(getMomentUserListMethod())
              .addMethod(getMomentUserBrowseMethod())
              .addMethod(getMomentPostMethod())
              .addMethod(getMomentReleaseMethod())
              .addMethod(getMomentDelMethod())
              .addMethod(getMomentDeleteMethod())
              .addMethod(getMomentCoverChangeMethod())
              .addMethod(getMomentCoverQueryMethod())
              .addMethod(getMomentAlbumIndexMethod())
              .addMethod(getMomentStayDuringMethod())
              .addMethod(getMomentNoticeMethod())
              .addMethod(getMomentParseUrlMethod())
              .addMethod(getMomentHasDataMethod())
              .build();
        }
      }
    }
    // Returns the local, which at this point holds the descriptor stored by this thread or an
    // earlier one.
    return result;
  }
}
