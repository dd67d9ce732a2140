/*
 * Holds one migration request as a Thrift struct with eighteen numbered fields and moves it to and
 * from Thrift protocols. Eight source and destination strings and five numeric settings are
 * optional, and five more fields use the default requirement. String and list fields count as
 * present when their reference is non-null. The five numeric fields keep their presence in the
 * bits of a single byte, since a primitive cannot be null. read and write look up a scheme from
 * the protocol and hand the whole object to a nested reader/writer, either field-tagged (standard)
 * or positional (tuple); Java serialization is routed through the same path.
 */
package com.baidu.bce.migration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

@SuppressWarnings({"unchecked", "serial"})

public class MigrationRequest implements TBase<MigrationRequest, MigrationRequest._Fields>, Serializable, Cloneable, Comparable<MigrationRequest> {
  // Struct name passed to writeStructBegin by the standard scheme; the tuple scheme writes no
  // struct header.
  private static final TStruct STRUCT_DESC = new TStruct("MigrationRequest");

  // Each descriptor pairs a wire name, a wire type and a numeric id. The standard writer emits
  // these, and the standard reader switches on the same ids 1–18 and checks the same types, so the
  // id, the type and the reader's case must change together.
  private static final TField SRC_AK_FIELD_DESC = new TField("srcAk", TType.STRING, (short)1);
  private static final TField SRC_SK_FIELD_DESC = new TField("srcSk", TType.STRING, (short)2);
  private static final TField SRC_ENDPOINT_FIELD_DESC = new TField("srcEndpoint", TType.STRING, (short)3);
  private static final TField SRC_BUCKET_NAME_FIELD_DESC = new TField("srcBucketName", TType.STRING, (short)4);
  private static final TField DST_AK_FIELD_DESC = new TField("dstAk", TType.STRING, (short)5);
  private static final TField DST_SK_FIELD_DESC = new TField("dstSk", TType.STRING, (short)6);
  private static final TField DST_ENDPOINT_FIELD_DESC = new TField("dstEndpoint", TType.STRING, (short)7);
  private static final TField DST_BUCKET_NAME_FIELD_DESC = new TField("dstBucketName", TType.STRING, (short)8);
  private static final TField MIGRATION_TASK_NAME_FIELD_DESC = new TField("migrationTaskName", TType.STRING, (short)9);
  private static final TField FILES_FIELD_DESC = new TField("files", TType.LIST, (short)10);
  private static final TField VERSION_FIELD_DESC = new TField("version", TType.STRING, (short)11);
  private static final TField MIGRATION_STRATEGY_FIELD_DESC = new TField("migrationStrategy", TType.STRING, (short)12);
  private static final TField REQUEST_ID_FIELD_DESC = new TField("requestId", TType.STRING, (short)13);
  private static final TField SERVER_THREAD_NUM_FIELD_DESC = new TField("serverThreadNum", TType.I32, (short)14);
  private static final TField BLOCK_SIZE_FIELD_DESC = new TField("blockSize", TType.I64, (short)15);
  private static final TField HEAD_QPS_FIELD_DESC = new TField("headQps", TType.I32, (short)16);
  private static final TField PUT_QPS_FIELD_DESC = new TField("putQps", TType.I32, (short)17);
  private static final TField BANDWIDTH_FIELD_DESC = new TField("bandwidth", TType.I32, (short)18);

  // Maps the scheme class a protocol reports to the factory that builds the matching
  // reader/writer; read and write look up this map on every call. Only the standard and tuple
  // scheme classes are registered.
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new MigrationRequestStandardSchemeFactory());
    schemes.put(TupleScheme.class, new MigrationRequestTupleSchemeFactory());
  }

  // Optional strings count as set exactly when non-null. The no-argument constructor and clear()
  // assign "" to them, so a fresh object already reports all eight as set.
  public String srcAk; // optional
  public String srcSk; // optional
  public String srcEndpoint; // optional
  public String srcBucketName; // optional
  public String dstAk; // optional
  public String dstSk; // optional
  public String dstEndpoint; // optional
  public String dstBucketName; // optional
  // Default-requirement field: no isset bit, presence is its non-null reference. Unlike the other
  // four such fields it starts as "" rather than null.
  public String migrationTaskName;
  // Null means unset; an empty list is set and is still written, with a size of zero.
  public List<RpcFileDescriptor> files;
  public String version;
  public String migrationStrategy;
  public String requestId;
  // The five numeric fields cannot be null, so a value of 0 tells nothing about presence; the
  // matching bit in __isset_bitfield decides whether they are written, compared or hashed.
  public int serverThreadNum; // optional
  public long blockSize; // optional
  public int headQps; // optional
  public int putQps; // optional
  public int bandwidth; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    SRC_AK((short)1, "srcAk"),
    SRC_SK((short)2, "srcSk"),
    SRC_ENDPOINT((short)3, "srcEndpoint"),
    SRC_BUCKET_NAME((short)4, "srcBucketName"),
    DST_AK((short)5, "dstAk"),
    DST_SK((short)6, "dstSk"),
    DST_ENDPOINT((short)7, "dstEndpoint"),
    DST_BUCKET_NAME((short)8, "dstBucketName"),
    MIGRATION_TASK_NAME((short)9, "migrationTaskName"),
    FILES((short)10, "files"),
    VERSION((short)11, "version"),
    MIGRATION_STRATEGY((short)12, "migrationStrategy"),
    REQUEST_ID((short)13, "requestId"),
    SERVER_THREAD_NUM((short)14, "serverThreadNum"),
    BLOCK_SIZE((short)15, "blockSize"),
    HEAD_QPS((short)16, "headQps"),
    PUT_QPS((short)17, "putQps"),
    BANDWIDTH((short)18, "bandwidth");

    /**
     * Filled once in the static block from every constant's wire name, so findByName answers with
     * one hash lookup.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1: // SRC_AK
          return SRC_AK;
        case 2: // SRC_SK
          return SRC_SK;
        case 3: // SRC_ENDPOINT
          return SRC_ENDPOINT;
        case 4: // SRC_BUCKET_NAME
          return SRC_BUCKET_NAME;
        case 5: // DST_AK
          return DST_AK;
        case 6: // DST_SK
          return DST_SK;
        case 7: // DST_ENDPOINT
          return DST_ENDPOINT;
        case 8: // DST_BUCKET_NAME
          return DST_BUCKET_NAME;
        case 9: // MIGRATION_TASK_NAME
          return MIGRATION_TASK_NAME;
        case 10: // FILES
          return FILES;
        case 11: // VERSION
          return VERSION;
        case 12: // MIGRATION_STRATEGY
          return MIGRATION_STRATEGY;
        case 13: // REQUEST_ID
          return REQUEST_ID;
        case 14: // SERVER_THREAD_NUM
          return SERVER_THREAD_NUM;
        case 15: // BLOCK_SIZE
          return BLOCK_SIZE;
        case 16: // HEAD_QPS
          return HEAD_QPS;
        case 17: // PUT_QPS
          return PUT_QPS;
        case 18: // BANDWIDTH
          return BANDWIDTH;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // Same lookup, but an unknown id such as 42 becomes an IllegalArgumentException that names
      // the id.
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      // Matches the exact wire name, so "srcBucketName" is found while "SRC_BUCKET_NAME" returns
      // null.
      return byName.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  // isset id assignments
  private static final int __SERVERTHREADNUM_ISSET_ID = 0;
  // Bit positions inside __isset_bitfield: serverThreadNum uses bit 0, blockSize bit 1, headQps
  // bit 2, putQps bit 3 and bandwidth bit 4.
  private static final int __BLOCKSIZE_ISSET_ID = 1;
  private static final int __HEADQPS_ISSET_ID = 2;
  private static final int __PUTQPS_ISSET_ID = 3;
  private static final int __BANDWIDTH_ISSET_ID = 4;
  // Presence byte for the five numeric fields. For example, after setBlockSize(4096) and
  // setPutQps(10) on a fresh object, bits 1 and 3 are set and the byte holds 10. Bits 5 to 7 are
  // unused.
  private byte __isset_bitfield = 0;
  // Lists the thirteen fields marked OPTIONAL in the metadata below: the eight strings and the
  // five numbers.
  private static final _Fields optionals[] = {_Fields.SRC_AK,_Fields.SRC_SK,_Fields.SRC_ENDPOINT,_Fields.SRC_BUCKET_NAME,_Fields.DST_AK,_Fields.DST_SK,_Fields.DST_ENDPOINT,_Fields.DST_BUCKET_NAME,_Fields.SERVER_THREAD_NUM,_Fields.BLOCK_SIZE,_Fields.HEAD_QPS,_Fields.PUT_QPS,_Fields.BANDWIDTH};
  // Read-only field descriptions keyed by _Fields, giving each field's wire name, requirement
  // level and value type.
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // An EnumMap iterates in the enum's declaration order, which is also id order here.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.SRC_AK, new FieldMetaData("srcAk", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.SRC_SK, new FieldMetaData("srcSk", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.SRC_ENDPOINT, new FieldMetaData("srcEndpoint", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.SRC_BUCKET_NAME, new FieldMetaData("srcBucketName", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.DST_AK, new FieldMetaData("dstAk", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.DST_SK, new FieldMetaData("dstSk", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.DST_ENDPOINT, new FieldMetaData("dstEndpoint", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.DST_BUCKET_NAME, new FieldMetaData("dstBucketName", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    // DEFAULT requirement: the field has no isset bit, and the standard writer emits it whenever
    // it is non-null rather than checking a presence flag.
    tmpMap.put(_Fields.MIGRATION_TASK_NAME, new FieldMetaData("migrationTaskName", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.STRING)));
    // Describes files as a list whose elements are RpcFileDescriptor structs.
    tmpMap.put(_Fields.FILES, new FieldMetaData("files", TFieldRequirementType.DEFAULT, 
        new ListMetaData(TType.LIST, 
            new StructMetaData(TType.STRUCT, RpcFileDescriptor.class))));
    tmpMap.put(_Fields.VERSION, new FieldMetaData("version", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.MIGRATION_STRATEGY, new FieldMetaData("migrationStrategy", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.REQUEST_ID, new FieldMetaData("requestId", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.SERVER_THREAD_NUM, new FieldMetaData("serverThreadNum", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.BLOCK_SIZE, new FieldMetaData("blockSize", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I64)));
    tmpMap.put(_Fields.HEAD_QPS, new FieldMetaData("headQps", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.PUT_QPS, new FieldMetaData("putQps", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.BANDWIDTH, new FieldMetaData("bandwidth", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I32)));
    // The map is wrapped before publication so callers cannot change it, then registered with
    // FieldMetaData under this class for library-side lookups.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(MigrationRequest.class, metaDataMap);
  }

  // Leaves the nine string fields as "" (present), files, version, migrationStrategy and requestId
  // as null (absent), and the five numbers at 0 with their bits clear.
  public MigrationRequest() {
    this.srcAk = "";

    this.srcSk = "";

    this.srcEndpoint = "";

    this.srcBucketName = "";

    this.dstAk = "";

    this.dstSk = "";

    this.dstEndpoint = "";

    this.dstBucketName = "";

    this.migrationTaskName = "";

  }

  public MigrationRequest(
    String migrationTaskName,
    List<RpcFileDescriptor> files,
    String version,
    String migrationStrategy,
    String requestId)
  {
    // this() runs first so the eight optional strings get "". The five arguments then overwrite
    // their fields, and a null argument leaves that field unset.
    this();
    this.migrationTaskName = migrationTaskName;
    // The list is stored by reference, so later changes to the caller's list are visible through
    // this object.
    this.files = files;
    this.version = version;
    this.migrationStrategy = migrationStrategy;
    this.requestId = requestId;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public MigrationRequest(MigrationRequest other) {
    // Copies all five numeric presence bits at once. This constructor does not call this(), so any
    // string that is unset in other stays null here instead of becoming "".
    __isset_bitfield = other.__isset_bitfield;
    if (other.isSetSrcAk()) {
      this.srcAk = other.srcAk;
    }
    if (other.isSetSrcSk()) {
      this.srcSk = other.srcSk;
    }
    if (other.isSetSrcEndpoint()) {
      this.srcEndpoint = other.srcEndpoint;
    }
    if (other.isSetSrcBucketName()) {
      this.srcBucketName = other.srcBucketName;
    }
    if (other.isSetDstAk()) {
      this.dstAk = other.dstAk;
    }
    if (other.isSetDstSk()) {
      this.dstSk = other.dstSk;
    }
    if (other.isSetDstEndpoint()) {
      this.dstEndpoint = other.dstEndpoint;
    }
    if (other.isSetDstBucketName()) {
      this.dstBucketName = other.dstBucketName;
    }
    if (other.isSetMigrationTaskName()) {
      this.migrationTaskName = other.migrationTaskName;
    }
    if (other.isSetFiles()) {
      // Deep copy of the list: a new ArrayList of the same size, with each element rebuilt through
      // RpcFileDescriptor's copy constructor, so editing a copied element leaves other untouched.
      // Strings are shared because they are immutable.
      List<RpcFileDescriptor> __this__files = new ArrayList<RpcFileDescriptor>(other.files.size());
      for (RpcFileDescriptor other_element : other.files) {
        __this__files.add(new RpcFileDescriptor(other_element));
      }
      this.files = __this__files;
    }
    if (other.isSetVersion()) {
      this.version = other.version;
    }
    if (other.isSetMigrationStrategy()) {
      this.migrationStrategy = other.migrationStrategy;
    }
    if (other.isSetRequestId()) {
      this.requestId = other.requestId;
    }
    // Numeric values are copied whether or not their bits are set; the bits copied at the top
    // decide which of them count.
    this.serverThreadNum = other.serverThreadNum;
    this.blockSize = other.blockSize;
    this.headQps = other.headQps;
    this.putQps = other.putQps;
    this.bandwidth = other.bandwidth;
  }

  // Returns an independent object through the copy constructor, including the per-element copy of
  // files.
  public MigrationRequest deepCopy() {
    return new MigrationRequest(this);
  }

  // Restores the same state the no-argument constructor produces: nine strings "", four references
  // null, numbers 0 with bits clear.
  @Override
  public void clear() {
    this.srcAk = "";

    this.srcSk = "";

    this.srcEndpoint = "";

    this.srcBucketName = "";

    this.dstAk = "";

    this.dstSk = "";

    this.dstEndpoint = "";

    this.dstBucketName = "";

    this.migrationTaskName = "";

    // These four fields become null (unset), unlike the strings above, which become "".
    this.files = null;
    this.version = null;
    this.migrationStrategy = null;
    this.requestId = null;
    // Each numeric field has its bit cleared and its value zeroed, so getters and toString no
    // longer show the old number.
    setServerThreadNumIsSet(false);
    this.serverThreadNum = 0;
    setBlockSizeIsSet(false);
    this.blockSize = 0;
    setHeadQpsIsSet(false);
    this.headQps = 0;
    setPutQpsIsSet(false);
    this.putQps = 0;
    setBandwidthIsSet(false);
    this.bandwidth = 0;
  }

  public String getSrcAk() {
    return this.srcAk;
  }

  // Passing null here makes the field unset, the same as unsetSrcAk; returns this so setters can
  // be chained.
  public MigrationRequest setSrcAk(String srcAk) {
    this.srcAk = srcAk;
    return this;
  }

  public void unsetSrcAk() {
    this.srcAk = null;
  }

  /** Returns true if field srcAk is set (has been assigned a value) and false otherwise */
  public boolean isSetSrcAk() {
    return this.srcAk != null;
  }

  // Passing true does nothing, because presence is the non-null reference; only false has an
  // effect, and it discards the value. The same holds for every string and list field below.
  public void setSrcAkIsSet(boolean value) {
    if (!value) {
      this.srcAk = null;
    }
  }

  public String getSrcSk() {
    return this.srcSk;
  }

  // Like the other optional strings, this field is "" after construction, so it counts as set and
  // is written unless it is nulled.
  public MigrationRequest setSrcSk(String srcSk) {
    this.srcSk = srcSk;
    return this;
  }

  public void unsetSrcSk() {
    this.srcSk = null;
  }

  /** Returns true if field srcSk is set (has been assigned a value) and false otherwise */
  public boolean isSetSrcSk() {
    return this.srcSk != null;
  }

  public void setSrcSkIsSet(boolean value) {
    if (!value) {
      this.srcSk = null;
    }
  }

  public String getSrcEndpoint() {
    return this.srcEndpoint;
  }

  public MigrationRequest setSrcEndpoint(String srcEndpoint) {
    this.srcEndpoint = srcEndpoint;
    return this;
  }

  public void unsetSrcEndpoint() {
    this.srcEndpoint = null;
  }

  /** Returns true if field srcEndpoint is set (has been assigned a value) and false otherwise */
  public boolean isSetSrcEndpoint() {
    return this.srcEndpoint != null;
  }

  public void setSrcEndpointIsSet(boolean value) {
    if (!value) {
      this.srcEndpoint = null;
    }
  }

  public String getSrcBucketName() {
    return this.srcBucketName;
  }

  public MigrationRequest setSrcBucketName(String srcBucketName) {
    this.srcBucketName = srcBucketName;
    return this;
  }

  public void unsetSrcBucketName() {
    this.srcBucketName = null;
  }

  /** Returns true if field srcBucketName is set (has been assigned a value) and false otherwise */
  public boolean isSetSrcBucketName() {
    return this.srcBucketName != null;
  }

  public void setSrcBucketNameIsSet(boolean value) {
    if (!value) {
      this.srcBucketName = null;
    }
  }

  public String getDstAk() {
    return this.dstAk;
  }

  public MigrationRequest setDstAk(String dstAk) {
    this.dstAk = dstAk;
    return this;
  }

  public void unsetDstAk() {
    this.dstAk = null;
  }

  /** Returns true if field dstAk is set (has been assigned a value) and false otherwise */
  public boolean isSetDstAk() {
    return this.dstAk != null;
  }

  public void setDstAkIsSet(boolean value) {
    if (!value) {
      this.dstAk = null;
    }
  }

  public String getDstSk() {
    return this.dstSk;
  }

  public MigrationRequest setDstSk(String dstSk) {
    this.dstSk = dstSk;
    return this;
  }

  public void unsetDstSk() {
    this.dstSk = null;
  }

  /** Returns true if field dstSk is set (has been assigned a value) and false otherwise */
  public boolean isSetDstSk() {
    return this.dstSk != null;
  }

  public void setDstSkIsSet(boolean value) {
    if (!value) {
      this.dstSk = null;
    }
  }

  public String getDstEndpoint() {
    return this.dstEndpoint;
  }

  public MigrationRequest setDstEndpoint(String dstEndpoint) {
    this.dstEndpoint = dstEndpoint;
    return this;
  }

  public void unsetDstEndpoint() {
    this.dstEndpoint = null;
  }

  /** Returns true if field dstEndpoint is set (has been assigned a value) and false otherwise */
  public boolean isSetDstEndpoint() {
    return this.dstEndpoint != null;
  }

  public void setDstEndpointIsSet(boolean value) {
    if (!value) {
      this.dstEndpoint = null;
    }
  }

  public String getDstBucketName() {
    return this.dstBucketName;
  }

  // Setting "" keeps the field present; only null removes it from the wire.
  public MigrationRequest setDstBucketName(String dstBucketName) {
    this.dstBucketName = dstBucketName;
    return this;
  }

  public void unsetDstBucketName() {
    this.dstBucketName = null;
  }

  /** Returns true if field dstBucketName is set (has been assigned a value) and false otherwise */
  public boolean isSetDstBucketName() {
    return this.dstBucketName != null;
  }

  public void setDstBucketNameIsSet(boolean value) {
    if (!value) {
      this.dstBucketName = null;
    }
  }

  public String getMigrationTaskName() {
    return this.migrationTaskName;
  }

  // The last string that starts as "" in the constructor; a null here means the standard writer
  // omits field 9.
  public MigrationRequest setMigrationTaskName(String migrationTaskName) {
    this.migrationTaskName = migrationTaskName;
    return this;
  }

  public void unsetMigrationTaskName() {
    this.migrationTaskName = null;
  }

  /** Returns true if field migrationTaskName is set (has been assigned a value) and false otherwise */
  public boolean isSetMigrationTaskName() {
    return this.migrationTaskName != null;
  }

  public void setMigrationTaskNameIsSet(boolean value) {
    if (!value) {
      this.migrationTaskName = null;
    }
  }

  // Returns 0 both for an unset list and for an empty one, so use isSetFiles to tell them apart.
  public int getFilesSize() {
    return (this.files == null) ? 0 : this.files.size();
  }

  public Iterator<RpcFileDescriptor> getFilesIterator() {
    // Returns null rather than an empty iterator when files is unset, so callers must check before
    // looping.
    return (this.files == null) ? null : this.files.iterator();
  }

  public void addToFiles(RpcFileDescriptor elem) {
    // Creates the list on first use, so adding one element to an unset field leaves files set with
    // size 1.
    if (this.files == null) {
      this.files = new ArrayList<RpcFileDescriptor>();
    }
    this.files.add(elem);
  }

  public List<RpcFileDescriptor> getFiles() {
    // Returns the stored list itself; changes made through it change this object.
    return this.files;
  }

  public MigrationRequest setFiles(List<RpcFileDescriptor> files) {
    // Stores the caller's list without copying it; null unsets the field.
    this.files = files;
    return this;
  }

  public void unsetFiles() {
    this.files = null;
  }

  /** Returns true if field files is set (has been assigned a value) and false otherwise */
  public boolean isSetFiles() {
    return this.files != null;
  }

  public void setFilesIsSet(boolean value) {
    if (!value) {
      this.files = null;
    }
  }

  // version, migrationStrategy and requestId start as null and are written only after a value is
  // assigned.
  public String getVersion() {
    return this.version;
  }

  public MigrationRequest setVersion(String version) {
    this.version = version;
    return this;
  }

  public void unsetVersion() {
    this.version = null;
  }

  /** Returns true if field version is set (has been assigned a value) and false otherwise */
  public boolean isSetVersion() {
    return this.version != null;
  }

  public void setVersionIsSet(boolean value) {
    if (!value) {
      this.version = null;
    }
  }

  public String getMigrationStrategy() {
    return this.migrationStrategy;
  }

  public MigrationRequest setMigrationStrategy(String migrationStrategy) {
    this.migrationStrategy = migrationStrategy;
    return this;
  }

  public void unsetMigrationStrategy() {
    this.migrationStrategy = null;
  }

  /** Returns true if field migrationStrategy is set (has been assigned a value) and false otherwise */
  public boolean isSetMigrationStrategy() {
    return this.migrationStrategy != null;
  }

  public void setMigrationStrategyIsSet(boolean value) {
    if (!value) {
      this.migrationStrategy = null;
    }
  }

  public String getRequestId() {
    return this.requestId;
  }

  public MigrationRequest setRequestId(String requestId) {
    this.requestId = requestId;
    return this;
  }

  public void unsetRequestId() {
    this.requestId = null;
  }

  /** Returns true if field requestId is set (has been assigned a value) and false otherwise */
  public boolean isSetRequestId() {
    return this.requestId != null;
  }

  public void setRequestIdIsSet(boolean value) {
    if (!value) {
      this.requestId = null;
    }
  }

  public int getServerThreadNum() {
    return this.serverThreadNum;
  }

  public MigrationRequest setServerThreadNum(int serverThreadNum) {
    // The value is stored first and then the bit is set, so isSetServerThreadNum is true even for
    // 0.
    this.serverThreadNum = serverThreadNum;
    setServerThreadNumIsSet(true);
    return this;
  }

  public void unsetServerThreadNum() {
    // Clears only the bit; the old number stays in the field and getServerThreadNum still returns
    // it.
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __SERVERTHREADNUM_ISSET_ID);
  }

  /** Returns true if field serverThreadNum is set (has been assigned a value) and false otherwise */
  public boolean isSetServerThreadNum() {
    // Reads bit 0 of the presence byte.
    return EncodingUtils.testBit(__isset_bitfield, __SERVERTHREADNUM_ISSET_ID);
  }

  public void setServerThreadNumIsSet(boolean value) {
    // Sets or clears bit 0 according to value, leaving the other four bits unchanged.
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __SERVERTHREADNUM_ISSET_ID, value);
  }

  public long getBlockSize() {
    return this.blockSize;
  }

  public MigrationRequest setBlockSize(long blockSize) {
    // blockSize is a 64-bit value; setting it turns on bit 1, which adds 2 to the presence byte.
    this.blockSize = blockSize;
    setBlockSizeIsSet(true);
    return this;
  }

  public void unsetBlockSize() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __BLOCKSIZE_ISSET_ID);
  }

  /** Returns true if field blockSize is set (has been assigned a value) and false otherwise */
  public boolean isSetBlockSize() {
    return EncodingUtils.testBit(__isset_bitfield, __BLOCKSIZE_ISSET_ID);
  }

  public void setBlockSizeIsSet(boolean value) {
    // For example, with the byte at 8 (only putQps set), passing true makes it 10 and passing
    // false returns it to 8.
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __BLOCKSIZE_ISSET_ID, value);
  }

  public int getHeadQps() {
    return this.headQps;
  }

  public MigrationRequest setHeadQps(int headQps) {
    this.headQps = headQps;
    // Sets bit 2, which adds 4 to the presence byte.
    setHeadQpsIsSet(true);
    return this;
  }

  public void unsetHeadQps() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __HEADQPS_ISSET_ID);
  }

  /** Returns true if field headQps is set (has been assigned a value) and false otherwise */
  public boolean isSetHeadQps() {
    return EncodingUtils.testBit(__isset_bitfield, __HEADQPS_ISSET_ID);
  }

  public void setHeadQpsIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __HEADQPS_ISSET_ID, value);
  }

  public int getPutQps() {
    return this.putQps;
  }

  // Sets bit 3, which adds 8 to the presence byte.
  public MigrationRequest setPutQps(int putQps) {
    this.putQps = putQps;
    setPutQpsIsSet(true);
    return this;
  }

  public void unsetPutQps() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __PUTQPS_ISSET_ID);
  }

  /** Returns true if field putQps is set (has been assigned a value) and false otherwise */
  public boolean isSetPutQps() {
    return EncodingUtils.testBit(__isset_bitfield, __PUTQPS_ISSET_ID);
  }

  public void setPutQpsIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __PUTQPS_ISSET_ID, value);
  }

  public int getBandwidth() {
    return this.bandwidth;
  }

  public MigrationRequest setBandwidth(int bandwidth) {
    // Sets bit 4, which adds 16 to the presence byte; with all five numbers set the byte is 31.
    this.bandwidth = bandwidth;
    setBandwidthIsSet(true);
    return this;
  }

  public void unsetBandwidth() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __BANDWIDTH_ISSET_ID);
  }

  /** Returns true if field bandwidth is set (has been assigned a value) and false otherwise */
  public boolean isSetBandwidth() {
    return EncodingUtils.testBit(__isset_bitfield, __BANDWIDTH_ISSET_ID);
  }

  public void setBandwidthIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __BANDWIDTH_ISSET_ID, value);
  }

  // Generic setter: a null value unsets the field, and anything else is cast to the field's Java
  // type, so a value of the wrong type raises ClassCastException.
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case SRC_AK:
      if (value == null) {
        unsetSrcAk();
      } else {
        setSrcAk((String)value);
      }
      break;

    case SRC_SK:
      if (value == null) {
        unsetSrcSk();
      } else {
        setSrcSk((String)value);
      }
      break;

    case SRC_ENDPOINT:
      if (value == null) {
        unsetSrcEndpoint();
      } else {
        setSrcEndpoint((String)value);
      }
      break;

    case SRC_BUCKET_NAME:
      if (value == null) {
        unsetSrcBucketName();
      } else {
        setSrcBucketName((String)value);
      }
      break;

    case DST_AK:
      if (value == null) {
        unsetDstAk();
      } else {
        setDstAk((String)value);
      }
      break;

    case DST_SK:
      if (value == null) {
        unsetDstSk();
      } else {
        setDstSk((String)value);
      }
      break;

    case DST_ENDPOINT:
      if (value == null) {
        unsetDstEndpoint();
      } else {
        setDstEndpoint((String)value);
      }
      break;

    case DST_BUCKET_NAME:
      if (value == null) {
        unsetDstBucketName();
      } else {
        setDstBucketName((String)value);
      }
      break;

    case MIGRATION_TASK_NAME:
      if (value == null) {
        unsetMigrationTaskName();
      } else {
        setMigrationTaskName((String)value);
      }
      break;

    case FILES:
      if (value == null) {
        unsetFiles();
      } else {
        // The cast is unchecked, so a list holding other element types is accepted here and fails
        // only when an element is used.
        setFiles((List<RpcFileDescriptor>)value);
      }
      break;

    case VERSION:
      if (value == null) {
        unsetVersion();
      } else {
        setVersion((String)value);
      }
      break;

    case MIGRATION_STRATEGY:
      if (value == null) {
        unsetMigrationStrategy();
      } else {
        setMigrationStrategy((String)value);
      }
      break;

    case REQUEST_ID:
      if (value == null) {
        unsetRequestId();
      } else {
        setRequestId((String)value);
      }
      break;

    case SERVER_THREAD_NUM:
      if (value == null) {
        unsetServerThreadNum();
      } else {
        // Expects an Integer, which is unboxed into the int field and marks it set.
        setServerThreadNum((Integer)value);
      }
      break;

    case BLOCK_SIZE:
      if (value == null) {
        unsetBlockSize();
      } else {
        // Expects a Long; passing an Integer such as 4096 rather than 4096L fails the cast.
        setBlockSize((Long)value);
      }
      break;

    case HEAD_QPS:
      if (value == null) {
        unsetHeadQps();
      } else {
        setHeadQps((Integer)value);
      }
      break;

    case PUT_QPS:
      if (value == null) {
        unsetPutQps();
      } else {
        setPutQps((Integer)value);
      }
      break;

    case BANDWIDTH:
      if (value == null) {
        unsetBandwidth();
      } else {
        setBandwidth((Integer)value);
      }
      break;

    }
  }

  // Generic getter that returns the stored reference or value without checking presence.
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case SRC_AK:
      return getSrcAk();

    case SRC_SK:
      return getSrcSk();

    case SRC_ENDPOINT:
      return getSrcEndpoint();

    case SRC_BUCKET_NAME:
      return getSrcBucketName();

    case DST_AK:
      return getDstAk();

    case DST_SK:
      return getDstSk();

    case DST_ENDPOINT:
      return getDstEndpoint();

    case DST_BUCKET_NAME:
      return getDstBucketName();

    case MIGRATION_TASK_NAME:
      return getMigrationTaskName();

    case FILES:
      return getFiles();

    case VERSION:
      return getVersion();

    case MIGRATION_STRATEGY:
      return getMigrationStrategy();

    case REQUEST_ID:
      return getRequestId();

    case SERVER_THREAD_NUM:
      // Numeric fields are boxed even when unset, so an unset field returns 0 or its last value;
      // use isSet to tell the cases apart.
      return Integer.valueOf(getServerThreadNum());

    case BLOCK_SIZE:
      return Long.valueOf(getBlockSize());

    case HEAD_QPS:
      return Integer.valueOf(getHeadQps());

    case PUT_QPS:
      return Integer.valueOf(getPutQps());

    case BANDWIDTH:
      return Integer.valueOf(getBandwidth());

    }
    // Reached only if a constant has no case above, since every current constant returns inside
    // the switch.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null field is rejected up front with IllegalArgumentException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case SRC_AK:
      return isSetSrcAk();
    case SRC_SK:
      return isSetSrcSk();
    case SRC_ENDPOINT:
      return isSetSrcEndpoint();
    case SRC_BUCKET_NAME:
      return isSetSrcBucketName();
    case DST_AK:
      return isSetDstAk();
    case DST_SK:
      return isSetDstSk();
    case DST_ENDPOINT:
      return isSetDstEndpoint();
    case DST_BUCKET_NAME:
      return isSetDstBucketName();
    case MIGRATION_TASK_NAME:
      return isSetMigrationTaskName();
    case FILES:
      return isSetFiles();
    case VERSION:
      return isSetVersion();
    case MIGRATION_STRATEGY:
      return isSetMigrationStrategy();
    case REQUEST_ID:
      return isSetRequestId();
    case SERVER_THREAD_NUM:
      return isSetServerThreadNum();
    case BLOCK_SIZE:
      return isSetBlockSize();
    case HEAD_QPS:
      return isSetHeadQps();
    case PUT_QPS:
      return isSetPutQps();
    case BANDWIDTH:
      return isSetBandwidth();
    }
    throw new IllegalStateException();
  }

  // Only another MigrationRequest can be equal; any other type, or null, gives false.
  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof MigrationRequest)
      return this.equals((MigrationRequest)that);
    return false;
  }

  // For each field in id order, presence must match on both sides, and values are compared only
  // when both sides hold the field. The leading true in each flag does not change the result.
  public boolean equals(MigrationRequest that) {
    if (that == null)
      return false;

    boolean this_present_srcAk = true && this.isSetSrcAk();
    boolean that_present_srcAk = true && that.isSetSrcAk();
    if (this_present_srcAk || that_present_srcAk) {
      if (!(this_present_srcAk && that_present_srcAk))
        return false;
      // Reached only when both sides are non-null, so calling equals on this.srcAk cannot meet a
      // null.
      if (!this.srcAk.equals(that.srcAk))
        return false;
    }

    boolean this_present_srcSk = true && this.isSetSrcSk();
    boolean that_present_srcSk = true && that.isSetSrcSk();
    if (this_present_srcSk || that_present_srcSk) {
      if (!(this_present_srcSk && that_present_srcSk))
        return false;
      if (!this.srcSk.equals(that.srcSk))
        return false;
    }

    boolean this_present_srcEndpoint = true && this.isSetSrcEndpoint();
    boolean that_present_srcEndpoint = true && that.isSetSrcEndpoint();
    if (this_present_srcEndpoint || that_present_srcEndpoint) {
      if (!(this_present_srcEndpoint && that_present_srcEndpoint))
        return false;
      if (!this.srcEndpoint.equals(that.srcEndpoint))
        return false;
    }

    boolean this_present_srcBucketName = true && this.isSetSrcBucketName();
    boolean that_present_srcBucketName = true && that.isSetSrcBucketName();
    if (this_present_srcBucketName || that_present_srcBucketName) {
      if (!(this_present_srcBucketName && that_present_srcBucketName))
        return false;
      if (!this.srcBucketName.equals(that.srcBucketName))
        return false;
    }

    boolean this_present_dstAk = true && this.isSetDstAk();
    boolean that_present_dstAk = true && that.isSetDstAk();
    if (this_present_dstAk || that_present_dstAk) {
      if (!(this_present_dstAk && that_present_dstAk))
        return false;
      if (!this.dstAk.equals(that.dstAk))
        return false;
    }

    boolean this_present_dstSk = true && this.isSetDstSk();
    boolean that_present_dstSk = true && that.isSetDstSk();
    if (this_present_dstSk || that_present_dstSk) {
      if (!(this_present_dstSk && that_present_dstSk))
        return false;
      if (!this.dstSk.equals(that.dstSk))
        return false;
    }

    boolean this_present_dstEndpoint = true && this.isSetDstEndpoint();
    boolean that_present_dstEndpoint = true && that.isSetDstEndpoint();
    if (this_present_dstEndpoint || that_present_dstEndpoint) {
      if (!(this_present_dstEndpoint && that_present_dstEndpoint))
        return false;
      if (!this.dstEndpoint.equals(that.dstEndpoint))
        return false;
    }

    boolean this_present_dstBucketName = true && this.isSetDstBucketName();
    boolean that_present_dstBucketName = true && that.isSetDstBucketName();
    if (this_present_dstBucketName || that_present_dstBucketName) {
      if (!(this_present_dstBucketName && that_present_dstBucketName))
        return false;
      if (!this.dstBucketName.equals(that.dstBucketName))
        return false;
    }

    boolean this_present_migrationTaskName = true && this.isSetMigrationTaskName();
    boolean that_present_migrationTaskName = true && that.isSetMigrationTaskName();
    if (this_present_migrationTaskName || that_present_migrationTaskName) {
      if (!(this_present_migrationTaskName && that_present_migrationTaskName))
        return false;
      if (!this.migrationTaskName.equals(that.migrationTaskName))
        return false;
    }

    boolean this_present_files = true && this.isSetFiles();
    boolean that_present_files = true && that.isSetFiles();
    if (this_present_files || that_present_files) {
      if (!(this_present_files && that_present_files))
        return false;
      // List equality follows the list's own contract: the same size and equal elements in the
      // same order, with RpcFileDescriptor's equals deciding each element.
      if (!this.files.equals(that.files))
        return false;
    }

    boolean this_present_version = true && this.isSetVersion();
    boolean that_present_version = true && that.isSetVersion();
    if (this_present_version || that_present_version) {
      if (!(this_present_version && that_present_version))
        return false;
      if (!this.version.equals(that.version))
        return false;
    }

    boolean this_present_migrationStrategy = true && this.isSetMigrationStrategy();
    boolean that_present_migrationStrategy = true && that.isSetMigrationStrategy();
    if (this_present_migrationStrategy || that_present_migrationStrategy) {
      if (!(this_present_migrationStrategy && that_present_migrationStrategy))
        return false;
      if (!this.migrationStrategy.equals(that.migrationStrategy))
        return false;
    }

    boolean this_present_requestId = true && this.isSetRequestId();
    boolean that_present_requestId = true && that.isSetRequestId();
    if (this_present_requestId || that_present_requestId) {
      if (!(this_present_requestId && that_present_requestId))
        return false;
      if (!this.requestId.equals(that.requestId))
        return false;
    }

    // For numeric fields only the bits count: two objects with blockSize unset are equal even if
    // the stored numbers differ.
    boolean this_present_serverThreadNum = true && this.isSetServerThreadNum();
    boolean that_present_serverThreadNum = true && that.isSetServerThreadNum();
    if (this_present_serverThreadNum || that_present_serverThreadNum) {
      if (!(this_present_serverThreadNum && that_present_serverThreadNum))
        return false;
      if (this.serverThreadNum != that.serverThreadNum)
        return false;
    }

    boolean this_present_blockSize = true && this.isSetBlockSize();
    boolean that_present_blockSize = true && that.isSetBlockSize();
    if (this_present_blockSize || that_present_blockSize) {
      if (!(this_present_blockSize && that_present_blockSize))
        return false;
      if (this.blockSize != that.blockSize)
        return false;
    }

    boolean this_present_headQps = true && this.isSetHeadQps();
    boolean that_present_headQps = true && that.isSetHeadQps();
    if (this_present_headQps || that_present_headQps) {
      if (!(this_present_headQps && that_present_headQps))
        return false;
      if (this.headQps != that.headQps)
        return false;
    }

    boolean this_present_putQps = true && this.isSetPutQps();
    boolean that_present_putQps = true && that.isSetPutQps();
    if (this_present_putQps || that_present_putQps) {
      if (!(this_present_putQps && that_present_putQps))
        return false;
      if (this.putQps != that.putQps)
        return false;
    }

    boolean this_present_bandwidth = true && this.isSetBandwidth();
    boolean that_present_bandwidth = true && that.isSetBandwidth();
    if (this_present_bandwidth || that_present_bandwidth) {
      if (!(this_present_bandwidth && that_present_bandwidth))
        return false;
      if (this.bandwidth != that.bandwidth)
        return false;
    }

    return true;
  }

  // Builds a list with a presence flag for each field, followed by the value only when it is
  // present, and hashes that list. Values are left out when unset, so objects that equals treats
  // as the same hash the same.
  @Override
  public int hashCode() {
    List<Object> list = new ArrayList<Object>();

    boolean present_srcAk = true && (isSetSrcAk());
    // For example, a fresh object puts true followed by "" for each of the eight optional strings,
    // so those fields still shape the hash.
    list.add(present_srcAk);
    if (present_srcAk)
      list.add(srcAk);

    boolean present_srcSk = true && (isSetSrcSk());
    list.add(present_srcSk);
    if (present_srcSk)
      list.add(srcSk);

    boolean present_srcEndpoint = true && (isSetSrcEndpoint());
    list.add(present_srcEndpoint);
    if (present_srcEndpoint)
      list.add(srcEndpoint);

    boolean present_srcBucketName = true && (isSetSrcBucketName());
    list.add(present_srcBucketName);
    if (present_srcBucketName)
      list.add(srcBucketName);

    boolean present_dstAk = true && (isSetDstAk());
    list.add(present_dstAk);
    if (present_dstAk)
      list.add(dstAk);

    boolean present_dstSk = true && (isSetDstSk());
    list.add(present_dstSk);
    if (present_dstSk)
      list.add(dstSk);

    boolean present_dstEndpoint = true && (isSetDstEndpoint());
    list.add(present_dstEndpoint);
    if (present_dstEndpoint)
      list.add(dstEndpoint);

    boolean present_dstBucketName = true && (isSetDstBucketName());
    list.add(present_dstBucketName);
    if (present_dstBucketName)
      list.add(dstBucketName);

    boolean present_migrationTaskName = true && (isSetMigrationTaskName());
    list.add(present_migrationTaskName);
    if (present_migrationTaskName)
      list.add(migrationTaskName);

    boolean present_files = true && (isSetFiles());
    list.add(present_files);
    if (present_files)
      list.add(files);

    boolean present_version = true && (isSetVersion());
    list.add(present_version);
    if (present_version)
      list.add(version);

    boolean present_migrationStrategy = true && (isSetMigrationStrategy());
    list.add(present_migrationStrategy);
    if (present_migrationStrategy)
      list.add(migrationStrategy);

    boolean present_requestId = true && (isSetRequestId());
    list.add(present_requestId);
    if (present_requestId)
      list.add(requestId);

    boolean present_serverThreadNum = true && (isSetServerThreadNum());
    list.add(present_serverThreadNum);
    // The int is autoboxed, so the list hashes Integer and Long values the same way it hashes the
    // strings.
    if (present_serverThreadNum)
      list.add(serverThreadNum);

    boolean present_blockSize = true && (isSetBlockSize());
    list.add(present_blockSize);
    if (present_blockSize)
      list.add(blockSize);

    boolean present_headQps = true && (isSetHeadQps());
    list.add(present_headQps);
    if (present_headQps)
      list.add(headQps);

    boolean present_putQps = true && (isSetPutQps());
    list.add(present_putQps);
    if (present_putQps)
      list.add(putQps);

    boolean present_bandwidth = true && (isSetBandwidth());
    list.add(present_bandwidth);
    if (present_bandwidth)
      list.add(bandwidth);

    return list.hashCode();
  }

  // Orders objects of a different class by class name first. It then walks the fields in id order,
  // putting an unset field before a set one and comparing values only when both are set; the first
  // difference decides.
  @Override
  public int compareTo(MigrationRequest other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Boolean order puts false before true, so an object whose srcAk is null sorts before one
    // whose srcAk is "".
    lastComparison = Boolean.valueOf(isSetSrcAk()).compareTo(other.isSetSrcAk());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSrcAk()) {
      lastComparison = TBaseHelper.compareTo(this.srcAk, other.srcAk);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSrcSk()).compareTo(other.isSetSrcSk());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSrcSk()) {
      lastComparison = TBaseHelper.compareTo(this.srcSk, other.srcSk);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSrcEndpoint()).compareTo(other.isSetSrcEndpoint());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSrcEndpoint()) {
      lastComparison = TBaseHelper.compareTo(this.srcEndpoint, other.srcEndpoint);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSrcBucketName()).compareTo(other.isSetSrcBucketName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSrcBucketName()) {
      lastComparison = TBaseHelper.compareTo(this.srcBucketName, other.srcBucketName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDstAk()).compareTo(other.isSetDstAk());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDstAk()) {
      lastComparison = TBaseHelper.compareTo(this.dstAk, other.dstAk);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDstSk()).compareTo(other.isSetDstSk());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDstSk()) {
      lastComparison = TBaseHelper.compareTo(this.dstSk, other.dstSk);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDstEndpoint()).compareTo(other.isSetDstEndpoint());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDstEndpoint()) {
      lastComparison = TBaseHelper.compareTo(this.dstEndpoint, other.dstEndpoint);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDstBucketName()).compareTo(other.isSetDstBucketName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDstBucketName()) {
      lastComparison = TBaseHelper.compareTo(this.dstBucketName, other.dstBucketName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetMigrationTaskName()).compareTo(other.isSetMigrationTaskName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMigrationTaskName()) {
      lastComparison = TBaseHelper.compareTo(this.migrationTaskName, other.migrationTaskName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetFiles()).compareTo(other.isSetFiles());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetFiles()) {
      // The library helper compares the two lists; it runs only when both are set.
      lastComparison = TBaseHelper.compareTo(this.files, other.files);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetVersion()).compareTo(other.isSetVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetVersion()) {
      lastComparison = TBaseHelper.compareTo(this.version, other.version);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetMigrationStrategy()).compareTo(other.isSetMigrationStrategy());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMigrationStrategy()) {
      lastComparison = TBaseHelper.compareTo(this.migrationStrategy, other.migrationStrategy);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetRequestId()).compareTo(other.isSetRequestId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRequestId()) {
      lastComparison = TBaseHelper.compareTo(this.requestId, other.requestId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetServerThreadNum()).compareTo(other.isSetServerThreadNum());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetServerThreadNum()) {
      // Numeric values are compared only when both bits are set, so a leftover value in an unset
      // field never affects the order.
      lastComparison = TBaseHelper.compareTo(this.serverThreadNum, other.serverThreadNum);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetBlockSize()).compareTo(other.isSetBlockSize());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetBlockSize()) {
      lastComparison = TBaseHelper.compareTo(this.blockSize, other.blockSize);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetHeadQps()).compareTo(other.isSetHeadQps());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetHeadQps()) {
      lastComparison = TBaseHelper.compareTo(this.headQps, other.headQps);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPutQps()).compareTo(other.isSetPutQps());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPutQps()) {
      lastComparison = TBaseHelper.compareTo(this.putQps, other.putQps);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetBandwidth()).compareTo(other.isSetBandwidth());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetBandwidth()) {
      lastComparison = TBaseHelper.compareTo(this.bandwidth, other.bandwidth);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    // Returns null for an id outside 1–18, like findByThriftId.
    return _Fields.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    // The protocol reports its scheme class, the map supplies that scheme's factory, and a new
    // reader fills this object in place.
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    // Same dispatch as read, but for output, so a tuple protocol gets the positional writer and
    // any other registered protocol gets the tagged one.
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  // Optional strings and numbers are printed only when present; the five default-requirement
  // fields are always printed. The first flag keeps a comma from appearing before the first
  // printed entry.
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("MigrationRequest(");
    boolean first = true;

    if (isSetSrcAk()) {
      sb.append("srcAk:");
      // Cannot be true here, because isSetSrcAk already requires a non-null value; the same holds
      // for the other optional strings.
      if (this.srcAk == null) {
        sb.append("null");
      } else {
        sb.append(this.srcAk);
      }
      first = false;
    }
    if (isSetSrcSk()) {
      if (!first) sb.append(", ");
      sb.append("srcSk:");
      if (this.srcSk == null) {
        sb.append("null");
      } else {
        sb.append(this.srcSk);
      }
      first = false;
    }
    if (isSetSrcEndpoint()) {
      if (!first) sb.append(", ");
      sb.append("srcEndpoint:");
      if (this.srcEndpoint == null) {
        sb.append("null");
      } else {
        sb.append(this.srcEndpoint);
      }
      first = false;
    }
    if (isSetSrcBucketName()) {
      if (!first) sb.append(", ");
      sb.append("srcBucketName:");
      if (this.srcBucketName == null) {
        sb.append("null");
      } else {
        sb.append(this.srcBucketName);
      }
      first = false;
    }
    if (isSetDstAk()) {
      if (!first) sb.append(", ");
      sb.append("dstAk:");
      if (this.dstAk == null) {
        sb.append("null");
      } else {
        sb.append(this.dstAk);
      }
      first = false;
    }
    if (isSetDstSk()) {
      if (!first) sb.append(", ");
      sb.append("dstSk:");
      if (this.dstSk == null) {
        sb.append("null");
      } else {
        sb.append(this.dstSk);
      }
      first = false;
    }
    if (isSetDstEndpoint()) {
      if (!first) sb.append(", ");
      sb.append("dstEndpoint:");
      if (this.dstEndpoint == null) {
        sb.append("null");
      } else {
        sb.append(this.dstEndpoint);
      }
      first = false;
    }
    if (isSetDstBucketName()) {
      if (!first) sb.append(", ");
      sb.append("dstBucketName:");
      if (this.dstBucketName == null) {
        sb.append("null");
      } else {
        sb.append(this.dstBucketName);
      }
      first = false;
    }
    // From here on the default-requirement fields are printed even when null, so a fresh object
    // ends with "files:null, version:null, migrationStrategy:null, requestId:null".
    if (!first) sb.append(", ");
    sb.append("migrationTaskName:");
    if (this.migrationTaskName == null) {
      sb.append("null");
    } else {
      sb.append(this.migrationTaskName);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("files:");
    if (this.files == null) {
      sb.append("null");
    } else {
      sb.append(this.files);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("version:");
    if (this.version == null) {
      sb.append("null");
    } else {
      sb.append(this.version);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("migrationStrategy:");
    if (this.migrationStrategy == null) {
      sb.append("null");
    } else {
      sb.append(this.migrationStrategy);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("requestId:");
    if (this.requestId == null) {
      sb.append("null");
    } else {
      sb.append(this.requestId);
    }
    first = false;
    // Numbers appear only when their bit is set, so an unset serverThreadNum is left out rather
    // than shown as 0.
    if (isSetServerThreadNum()) {
      if (!first) sb.append(", ");
      sb.append("serverThreadNum:");
      sb.append(this.serverThreadNum);
      first = false;
    }
    if (isSetBlockSize()) {
      if (!first) sb.append(", ");
      sb.append("blockSize:");
      sb.append(this.blockSize);
      first = false;
    }
    if (isSetHeadQps()) {
      if (!first) sb.append(", ");
      sb.append("headQps:");
      sb.append(this.headQps);
      first = false;
    }
    if (isSetPutQps()) {
      if (!first) sb.append(", ");
      sb.append("putQps:");
      sb.append(this.putQps);
      first = false;
    }
    if (isSetBandwidth()) {
      if (!first) sb.append(", ");
      sb.append("bandwidth:");
      sb.append(this.bandwidth);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  // Contains no checks, so read and write accept any mix of set and unset fields.
  public void validate() throws TException {
  }

  // Java serialization writes the Thrift compact form of the object to the stream and wraps any
  // TException in an IOException.
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      // deserialization bypasses the constructor, so reset the isset bits
      __isset_bitfield = 0;
      // Reading fills only the fields present in the stream. Because no constructor runs, string
      // fields that are absent stay null rather than "".
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  // Returns a new standard scheme on every call; the scheme keeps no state between calls.
  private static class MigrationRequestStandardSchemeFactory implements SchemeFactory {
    public MigrationRequestStandardScheme getScheme() {
      return new MigrationRequestStandardScheme();
    }
  }

  // Field-tagged format: each value is preceded by its id and type, so the reader can skip ids it
  // does not know and the fields can arrive in any order.
  private static class MigrationRequestStandardScheme extends StandardScheme<MigrationRequest> {

    /**
     * Reads field headers until a STOP marker and assigns each recognised field on the given
     * object. Fields missing from the input keep their earlier values, so reading into a new
     * MigrationRequest() turns a missing srcAk into "", which still counts as set.
     */
    public void read(TProtocol iprot, MigrationRequest struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // SRC_AK
            // A matching id with the wrong wire type is skipped instead of raising an error,
            // leaving the field as it was.
            if (schemeField.type == TType.STRING) {
              struct.srcAk = iprot.readString();
              // Has no effect for string fields; presence already follows from the non-null value
              // assigned just above.
              struct.setSrcAkIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // SRC_SK
            if (schemeField.type == TType.STRING) {
              struct.srcSk = iprot.readString();
              struct.setSrcSkIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // SRC_ENDPOINT
            if (schemeField.type == TType.STRING) {
              struct.srcEndpoint = iprot.readString();
              struct.setSrcEndpointIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // SRC_BUCKET_NAME
            if (schemeField.type == TType.STRING) {
              struct.srcBucketName = iprot.readString();
              struct.setSrcBucketNameIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // DST_AK
            if (schemeField.type == TType.STRING) {
              struct.dstAk = iprot.readString();
              struct.setDstAkIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // DST_SK
            if (schemeField.type == TType.STRING) {
              struct.dstSk = iprot.readString();
              struct.setDstSkIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 7: // DST_ENDPOINT
            if (schemeField.type == TType.STRING) {
              struct.dstEndpoint = iprot.readString();
              struct.setDstEndpointIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 8: // DST_BUCKET_NAME
            if (schemeField.type == TType.STRING) {
              struct.dstBucketName = iprot.readString();
              struct.setDstBucketNameIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 9: // MIGRATION_TASK_NAME
            if (schemeField.type == TType.STRING) {
              struct.migrationTaskName = iprot.readString();
              struct.setMigrationTaskNameIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 10: // FILES
            if (schemeField.type == TType.LIST) {
              {
                // The list header gives the element count, which also sets the initial capacity.
                // Each element is a fresh RpcFileDescriptor that reads its own fields from the
                // same protocol.
                TList _list10 = iprot.readListBegin();
                // Replaces any earlier list; elements from a previous value are not merged.
                struct.files = new ArrayList<RpcFileDescriptor>(_list10.size);
                for (int _i12 = 0; _i12 < _list10.size; ++_i12)
                {
                  RpcFileDescriptor _elem11;
                  _elem11 = new RpcFileDescriptor();
                  _elem11.read(iprot);
                  struct.files.add(_elem11);
                }
                iprot.readListEnd();
              }
              struct.setFilesIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 11: // VERSION
            if (schemeField.type == TType.STRING) {
              struct.version = iprot.readString();
              struct.setVersionIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 12: // MIGRATION_STRATEGY
            if (schemeField.type == TType.STRING) {
              struct.migrationStrategy = iprot.readString();
              struct.setMigrationStrategyIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 13: // REQUEST_ID
            if (schemeField.type == TType.STRING) {
              struct.requestId = iprot.readString();
              struct.setRequestIdIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 14: // SERVER_THREAD_NUM
            if (schemeField.type == TType.I32) {
              struct.serverThreadNum = iprot.readI32();
              // For numeric fields this call does matter: it sets the bit, so a value of 0 read
              // from the wire counts as present.
              struct.setServerThreadNumIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 15: // BLOCK_SIZE
            if (schemeField.type == TType.I64) {
              struct.blockSize = iprot.readI64();
              struct.setBlockSizeIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 16: // HEAD_QPS
            if (schemeField.type == TType.I32) {
              struct.headQps = iprot.readI32();
              struct.setHeadQpsIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 17: // PUT_QPS
            if (schemeField.type == TType.I32) {
              struct.putQps = iprot.readI32();
              struct.setPutQpsIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 18: // BANDWIDTH
            if (schemeField.type == TType.I32) {
              struct.bandwidth = iprot.readI32();
              struct.setBandwidthIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            // Unknown ids are skipped using the type in their header, so input that carries extra
            // fields still reads.
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        // Every field, whether recognised or skipped, is closed before the next header is read, so
        // the protocol stays aligned.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // validate runs after the whole struct is read; it currently checks nothing.
      struct.validate();
    }

    public void write(TProtocol oprot, MigrationRequest struct) throws TException {
      // validate runs before any bytes are written, so a failure would leave the output untouched.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // The second test repeats the first, since presence for these strings is the non-null check;
      // a fresh object therefore writes eight empty strings.
      if (struct.srcAk != null) {
        if (struct.isSetSrcAk()) {
          oprot.writeFieldBegin(SRC_AK_FIELD_DESC);
          oprot.writeString(struct.srcAk);
          oprot.writeFieldEnd();
        }
      }
      if (struct.srcSk != null) {
        if (struct.isSetSrcSk()) {
          oprot.writeFieldBegin(SRC_SK_FIELD_DESC);
          oprot.writeString(struct.srcSk);
          oprot.writeFieldEnd();
        }
      }
      if (struct.srcEndpoint != null) {
        if (struct.isSetSrcEndpoint()) {
          oprot.writeFieldBegin(SRC_ENDPOINT_FIELD_DESC);
          oprot.writeString(struct.srcEndpoint);
          oprot.writeFieldEnd();
        }
      }
      if (struct.srcBucketName != null) {
        if (struct.isSetSrcBucketName()) {
          oprot.writeFieldBegin(SRC_BUCKET_NAME_FIELD_DESC);
          oprot.writeString(struct.srcBucketName);
          oprot.writeFieldEnd();
        }
      }
      if (struct.dstAk != null) {
        if (struct.isSetDstAk()) {
          oprot.writeFieldBegin(DST_AK_FIELD_DESC);
          oprot.writeString(struct.dstAk);
          oprot.writeFieldEnd();
        }
      }
      if (struct.dstSk != null) {
        if (struct.isSetDstSk()) {
          oprot.writeFieldBegin(DST_SK_FIELD_DESC);
          oprot.writeString(struct.dstSk);
          oprot.writeFieldEnd();
        }
      }
      if (struct.dstEndpoint != null) {
        if (struct.isSetDstEndpoint()) {
          oprot.writeFieldBegin(DST_ENDPOINT_FIELD_DESC);
          oprot.writeString(struct.dstEndpoint);
          oprot.writeFieldEnd();
        }
      }
      if (struct.dstBucketName != null) {
        if (struct.isSetDstBucketName()) {
          oprot.writeFieldBegin(DST_BUCKET_NAME_FIELD_DESC);
          oprot.writeString(struct.dstBucketName);
          oprot.writeFieldEnd();
        }
      }
      // Default-requirement fields are written whenever they are non-null, with no other presence
      // check.
      if (struct.migrationTaskName != null) {
        oprot.writeFieldBegin(MIGRATION_TASK_NAME_FIELD_DESC);
        oprot.writeString(struct.migrationTaskName);
        oprot.writeFieldEnd();
      }
      if (struct.files != null) {
        oprot.writeFieldBegin(FILES_FIELD_DESC);
        {
          // The list header gives the element type STRUCT and the count; each element then writes
          // itself.
          oprot.writeListBegin(new TList(TType.STRUCT, struct.files.size()));
          for (RpcFileDescriptor _iter13 : struct.files)
          {
            _iter13.write(oprot);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
      if (struct.version != null) {
        oprot.writeFieldBegin(VERSION_FIELD_DESC);
        oprot.writeString(struct.version);
        oprot.writeFieldEnd();
      }
      if (struct.migrationStrategy != null) {
        oprot.writeFieldBegin(MIGRATION_STRATEGY_FIELD_DESC);
        oprot.writeString(struct.migrationStrategy);
        oprot.writeFieldEnd();
      }
      if (struct.requestId != null) {
        oprot.writeFieldBegin(REQUEST_ID_FIELD_DESC);
        oprot.writeString(struct.requestId);
        oprot.writeFieldEnd();
      }
      // Numeric fields are written only when their bit is set; a stored 0 with the bit set is
      // still sent.
      if (struct.isSetServerThreadNum()) {
        oprot.writeFieldBegin(SERVER_THREAD_NUM_FIELD_DESC);
        oprot.writeI32(struct.serverThreadNum);
        oprot.writeFieldEnd();
      }
      if (struct.isSetBlockSize()) {
        oprot.writeFieldBegin(BLOCK_SIZE_FIELD_DESC);
        oprot.writeI64(struct.blockSize);
        oprot.writeFieldEnd();
      }
      if (struct.isSetHeadQps()) {
        oprot.writeFieldBegin(HEAD_QPS_FIELD_DESC);
        oprot.writeI32(struct.headQps);
        oprot.writeFieldEnd();
      }
      if (struct.isSetPutQps()) {
        oprot.writeFieldBegin(PUT_QPS_FIELD_DESC);
        oprot.writeI32(struct.putQps);
        oprot.writeFieldEnd();
      }
      if (struct.isSetBandwidth()) {
        oprot.writeFieldBegin(BANDWIDTH_FIELD_DESC);
        oprot.writeI32(struct.bandwidth);
        oprot.writeFieldEnd();
      }
      // The STOP marker ends the field sequence that the reader's loop waits for.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  // Returns a new tuple scheme on every call.
  private static class MigrationRequestTupleSchemeFactory implements SchemeFactory {
    public MigrationRequestTupleScheme getScheme() {
      return new MigrationRequestTupleScheme();
    }
  }

  // Positional format: a bitmap of which fields are present, followed by their values with no ids
  // or types. Reader and writer must therefore agree on field order and count, and adding or
  // reordering fields changes the format on both sides.
  private static class MigrationRequestTupleScheme extends TupleScheme<MigrationRequest> {

    @Override
    public void write(TProtocol prot, MigrationRequest struct) throws TException {
      // This cast requires the caller to pass a TTupleProtocol; the tuple scheme is reached only
      // through one.
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit i of the bitmap stands for the field with id i + 1, so bit 9 marks files (id 10) and
      // bit 17 marks bandwidth (id 18).
      BitSet optionals = new BitSet();
      if (struct.isSetSrcAk()) {
        optionals.set(0);
      }
      if (struct.isSetSrcSk()) {
        optionals.set(1);
      }
      if (struct.isSetSrcEndpoint()) {
        optionals.set(2);
      }
      if (struct.isSetSrcBucketName()) {
        optionals.set(3);
      }
      if (struct.isSetDstAk()) {
        optionals.set(4);
      }
      if (struct.isSetDstSk()) {
        optionals.set(5);
      }
      if (struct.isSetDstEndpoint()) {
        optionals.set(6);
      }
      if (struct.isSetDstBucketName()) {
        optionals.set(7);
      }
      // Default-requirement fields get bits here too, because the positional form has no other way
      // to mark a null.
      if (struct.isSetMigrationTaskName()) {
        optionals.set(8);
      }
      if (struct.isSetFiles()) {
        optionals.set(9);
      }
      if (struct.isSetVersion()) {
        optionals.set(10);
      }
      if (struct.isSetMigrationStrategy()) {
        optionals.set(11);
      }
      if (struct.isSetRequestId()) {
        optionals.set(12);
      }
      if (struct.isSetServerThreadNum()) {
        optionals.set(13);
      }
      if (struct.isSetBlockSize()) {
        optionals.set(14);
      }
      if (struct.isSetHeadQps()) {
        optionals.set(15);
      }
      if (struct.isSetPutQps()) {
        optionals.set(16);
      }
      if (struct.isSetBandwidth()) {
        optionals.set(17);
      }
      // Always writes 18 bit positions. A new MigrationRequest() with only setFiles called has
      // bits 0–9 set: nine empty strings plus the list.
      oprot.writeBitSet(optionals, 18);
      // Values follow in the same order as the bits, so the reader can rely on the bitmap alone to
      // know what comes next.
      if (struct.isSetSrcAk()) {
        oprot.writeString(struct.srcAk);
      }
      if (struct.isSetSrcSk()) {
        oprot.writeString(struct.srcSk);
      }
      if (struct.isSetSrcEndpoint()) {
        oprot.writeString(struct.srcEndpoint);
      }
      if (struct.isSetSrcBucketName()) {
        oprot.writeString(struct.srcBucketName);
      }
      if (struct.isSetDstAk()) {
        oprot.writeString(struct.dstAk);
      }
      if (struct.isSetDstSk()) {
        oprot.writeString(struct.dstSk);
      }
      if (struct.isSetDstEndpoint()) {
        oprot.writeString(struct.dstEndpoint);
      }
      if (struct.isSetDstBucketName()) {
        oprot.writeString(struct.dstBucketName);
      }
      if (struct.isSetMigrationTaskName()) {
        oprot.writeString(struct.migrationTaskName);
      }
      if (struct.isSetFiles()) {
        {
          // The list is sent as a bare i32 count followed by its elements, with no element-type
          // header.
          oprot.writeI32(struct.files.size());
          for (RpcFileDescriptor _iter14 : struct.files)
          {
            _iter14.write(oprot);
          }
        }
      }
      if (struct.isSetVersion()) {
        oprot.writeString(struct.version);
      }
      if (struct.isSetMigrationStrategy()) {
        oprot.writeString(struct.migrationStrategy);
      }
      if (struct.isSetRequestId()) {
        oprot.writeString(struct.requestId);
      }
      if (struct.isSetServerThreadNum()) {
        oprot.writeI32(struct.serverThreadNum);
      }
      if (struct.isSetBlockSize()) {
        oprot.writeI64(struct.blockSize);
      }
      if (struct.isSetHeadQps()) {
        oprot.writeI32(struct.headQps);
      }
      if (struct.isSetPutQps()) {
        oprot.writeI32(struct.putQps);
      }
      if (struct.isSetBandwidth()) {
        oprot.writeI32(struct.bandwidth);
      }
    }

    @Override
    public void read(TProtocol prot, MigrationRequest struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Reads the same 18-bit bitmap the writer produced and then the values in that order; fields
      // whose bit is clear are not touched.
      BitSet incoming = iprot.readBitSet(18);
      if (incoming.get(0)) {
        struct.srcAk = iprot.readString();
        struct.setSrcAkIsSet(true);
      }
      if (incoming.get(1)) {
        struct.srcSk = iprot.readString();
        struct.setSrcSkIsSet(true);
      }
      if (incoming.get(2)) {
        struct.srcEndpoint = iprot.readString();
        struct.setSrcEndpointIsSet(true);
      }
      if (incoming.get(3)) {
        struct.srcBucketName = iprot.readString();
        struct.setSrcBucketNameIsSet(true);
      }
      if (incoming.get(4)) {
        struct.dstAk = iprot.readString();
        struct.setDstAkIsSet(true);
      }
      if (incoming.get(5)) {
        struct.dstSk = iprot.readString();
        struct.setDstSkIsSet(true);
      }
      if (incoming.get(6)) {
        struct.dstEndpoint = iprot.readString();
        struct.setDstEndpointIsSet(true);
      }
      if (incoming.get(7)) {
        struct.dstBucketName = iprot.readString();
        struct.setDstBucketNameIsSet(true);
      }
      if (incoming.get(8)) {
        struct.migrationTaskName = iprot.readString();
        struct.setMigrationTaskNameIsSet(true);
      }
      if (incoming.get(9)) {
        {
          // Builds a list header from the count alone, assuming STRUCT elements because the wire
          // carries no type.
          TList _list15 = new TList(TType.STRUCT, iprot.readI32());
          struct.files = new ArrayList<RpcFileDescriptor>(_list15.size);
          for (int _i17 = 0; _i17 < _list15.size; ++_i17)
          {
            RpcFileDescriptor _elem16;
            _elem16 = new RpcFileDescriptor();
            _elem16.read(iprot);
            struct.files.add(_elem16);
          }
        }
        // No effect for the list, since presence is the non-null list assigned above.
        struct.setFilesIsSet(true);
      }
      if (incoming.get(10)) {
        struct.version = iprot.readString();
        struct.setVersionIsSet(true);
      }
      if (incoming.get(11)) {
        struct.migrationStrategy = iprot.readString();
        struct.setMigrationStrategyIsSet(true);
      }
      if (incoming.get(12)) {
        struct.requestId = iprot.readString();
        struct.setRequestIdIsSet(true);
      }
      if (incoming.get(13)) {
        struct.serverThreadNum = iprot.readI32();
        // Sets bit 0 so the value read from the wire counts as present even when it is 0.
        struct.setServerThreadNumIsSet(true);
      }
      if (incoming.get(14)) {
        struct.blockSize = iprot.readI64();
        struct.setBlockSizeIsSet(true);
      }
      if (incoming.get(15)) {
        struct.headQps = iprot.readI32();
        struct.setHeadQpsIsSet(true);
      }
      if (incoming.get(16)) {
        struct.putQps = iprot.readI32();
        struct.setPutQpsIsSet(true);
      }
      if (incoming.get(17)) {
        struct.bandwidth = iprot.readI32();
        // Bandwidth is the last positional value; nothing else is read after it.
        struct.setBandwidthIsSet(true);
      }
    }
  }

}
