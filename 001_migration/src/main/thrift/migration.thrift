namespace java com.baidu.bce.migration

struct RpcFileDescriptor {
  1: string name,
  2: string uri,
  3: string md5,
  4: i64 size,
  5: i32 partNum,
  6: i32 totalPartNum,
  7: map<string, string> auxDescriptions
}

// Described as its Java stands in the first commit; the generated MigrationRequest.java is dropped.
struct MigrationRequest {
  1: optional string srcAk,
  2: optional string srcSk,
  3: optional string srcEndpoint,
  4: optional string srcBucketName,
  5: optional string dstAk,
  6: optional string dstSk,
  7: optional string dstEndpoint,
  8: optional string dstBucketName,
  9: string migrationTaskName,
  10: list<RpcFileDescriptor> files,
  11: string version,
  12: string migrationStrategy,
  13: string requestId,
  14: optional i32 serverThreadNum,
  15: optional i64 blockSize,
  16: optional i32 headQps,
  17: optional i32 putQps,
  18: optional i32 bandwidth
}

struct MigrationResponse {
  1: string requestId,
  2: i32 errorCode,
  3: string errorMsg,
  4: i32 totalNum,
  5: i32 successNum,
  6: i32 failureNum,
  7: i64 totalSize,
  8: list<RpcFileDescriptor> failedFileList,
  9: list<RpcFileDescriptor> srcNotFoundList,
  10: list<RpcFileDescriptor> redoList
}

struct MigrationCheckRequest {
  1: string requestId,
  2: string migrationTaskName,
  3: string checkMethod,
  4: string srcAk,
  5: string srcSk,
  6: string srcEndpoint,
  7: string srcBucketName,
  8: string dstAk,
  9: string dstSk,
  10: string dstEndpoint,
  11: string dstBucketName,
  12: list<RpcFileDescriptor> files,
  13: i32 serverThreadNum,
  14: i32 headQps,
  15: i32 bandwidth
}

struct MigrationCheckResponse {
  1: string requestId,
  2: i32 errorCode,
  3: string errorMsg,
  4: i32 totalNum,
  5: i32 successNum,
  6: i32 srcNotFoundNum,
  7: i32 dstNotFoundNum,
  8: i32 dstNotMatchNum,
  9: list<RpcFileDescriptor> srcNotFoundList,
  10: list<RpcFileDescriptor> dstNotFoundList,
  11: list<RpcFileDescriptor> dstNotMatchList,
  12: list<RpcFileDescriptor> redoList
}

service MigrationService {
  MigrationResponse migrateFromLocal2Bos(1: MigrationRequest request),
  MigrationResponse migrateFromBos2Bos(1: MigrationRequest request),
  MigrationCheckResponse checkBos2Bos(1: MigrationCheckRequest checkRequest),
  MigrationCheckResponse checkFds2Bos(1: MigrationCheckRequest checkRequest),
  MigrationResponse migrateFromHttp2Bos(1: MigrationRequest request),
  MigrationResponse copyBosObjects(1: MigrationRequest request),
  MigrationResponse renameBosObjects(1: MigrationRequest request),
  MigrationResponse migrateFromOss2Bos(1: MigrationRequest request),
  MigrationResponse migrateFromCos2Bos(1: MigrationRequest request),
  MigrationResponse migrateFromKodo2Bos(1: MigrationRequest request),
  MigrationResponse migrateFromS32Bos(1: MigrationRequest request),
  MigrationResponse migrateFromKS32Bos(1: MigrationRequest request),
  MigrationResponse migrateFromFds2Bos(1: MigrationRequest request)
}
