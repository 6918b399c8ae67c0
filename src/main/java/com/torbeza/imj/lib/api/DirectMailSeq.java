/*
 * Gets integer keys for new rows, either from a database sequence or by inserting a row into an
 * identity or auto-increment table and reading the generated value back. getDatabaseVendor maps
 * the JDBC product name to one of the vendor constants. getNext(conn, seqName) passes that value
 * to getNext(conn, seqName, dbVendor), which for identity-based vendors calls insert before
 * reading the value. get reads the latest value without advancing it. Every public lookup returns
 * 0 instead of throwing when the vendor is unknown or a query fails, so callers should treat a
 * value of 0 or less as failure.
 */
package com.torbeza.imj.lib.api;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class DirectMailSeq{
/**
 * These keys are compared case-insensitively against the dbVendor argument, and getDatabaseVendor
 * returns them as its result.
 */
public static final String MYSQL = "MYSQL";
public static final String ORACLE = "ORACLE";
public static final String MSSQL = "MSSQL";
public static final String CUBRID = "CUBRID";
public static final String DB2 = "DB2";
public static final String INFORMIX = "INFORMIX";
public static final String POSTRESQL = "POSTGRESQL";
public static final String ALTIBASE = "ALTIBASE";
public static final String SYBASE = "SYBASE";
public static final String POSTGRESQL = "POSGRESQL";
public static final String UNDEFINED_DB = "UNDEFINED";
public static final String ERROR = "ERROR";


/**
 *
 * @param conn 데이터베이스 커넥션
 * @param seqName 시퀀스 테이블 또는 시퀀스명
 * @param dbVendor DB종류
 * @return 현재 시퀀스 값, 실패시 0
 */
public static Integer get(Connection conn, String seqName, String dbVendor)
{
    Integer seq=0;
    PreparedStatement pstmt=null;
    ResultSet rs=null;
    String sql="";
    // Only Oracle, MSSQL (also matched by its full product name), MySQL and CUBRID have a query
    // here. Any other vendor, Sybase included, returns 0 without using the connection.
    if( dbVendor.equalsIgnoreCase(DirectMailSeq.ORACLE) )
    {
        sql=new StringBuilder(" SELECT ").append(seqName).append(".CURRVAL idx FROM DUAL ").toString();
    }else if( dbVendor.equalsIgnoreCase(DirectMailSeq.MSSQL) ||
            dbVendor.equalsIgnoreCase("Microsoft SQL Server")){
        // @@IDENTITY and LAST_INSERT_ID() are scoped to the session, so they give the value just
        // generated only on the same connection that did the insert.
        sql=" SELECT @@IDENTITY idx ";
    }else if( dbVendor.equalsIgnoreCase(DirectMailSeq.MYSQL)){
        sql=" SELECT LAST_INSERT_ID() AS idx ";
    }else if( dbVendor.equalsIgnoreCase(DirectMailSeq.CUBRID)){
        sql=new StringBuilder(" SELECT ").append(seqName).append(".current_value idx FROM DUAL ").toString();
    }else{
        return 0;
    }

    try{
        pstmt=conn.prepareStatement(sql);
        rs=pstmt.executeQuery();

        if(rs.next()){
            // getInt reads SQL NULL as 0, which is the same value used for failure.
            seq=rs.getInt(1);
        }else{
            seq=0;
        }
        // Closing here and again in finally does no harm, because closing a JDBC object that is
        // already closed has no effect.
        rs.close();
        pstmt.close();
    }catch(SQLException err){
        seq=0;
    }catch(Exception err){
        seq=0;
    }finally{
        if(rs !=null){
            try { rs.close();  } catch (SQLException e) { }
            rs=null;
        }
        if(pstmt != null){
            try { pstmt.close();  } catch (SQLException e) { }
            pstmt = null;
        }
    }

    return seq;
}
/**
 *
 * @param conn 데이터베이스 커넥션
 * @param seqName 시퀀스 테이블 또는 시퀀스명
 * @return 다음 시퀀스 값, 실패시 0
 */
public static Integer getNext(Connection conn, String seqName)
{
    String dbVendor = null;
    dbVendor=DirectMailSeq.getDatabaseVendor(conn);
    // A metadata failure gives null. It becomes an empty string so the equalsIgnoreCase calls in
    // the overload do not throw and the overload falls through to returning 0.
    if(dbVendor==null) dbVendor="";
    return DirectMailSeq.getNext(conn, seqName, dbVendor);
}
/**
 *
 * @param conn 데이터베이스 커넥션
 * @param seqName 시퀀스 테이블 또는 시퀀스명
 * @param dbVendor DB종류-DatabaseMetaData.getDatabaseProductName 참조
 * @return 증가된 시퀀스 값, 실패시 0
 */
public static Integer getNext(Connection conn, String seqName, String dbVendor)
{
    Integer seq=0;
    PreparedStatement pstmt=null;
    ResultSet rs=null;
    String sql="";

    // The Oracle, CUBRID and UNISQL branches advance a sequence inside the SELECT itself. The
    // other branches need insert to add a row first, and they return 0 if that insert fails.
    if( dbVendor.equalsIgnoreCase(DirectMailSeq.ORACLE) )
    {
        sql=new StringBuilder(" SELECT ").append(seqName).append(".nextval SEQ FROM DUAL ").toString();
    }else if( dbVendor.equalsIgnoreCase(DirectMailSeq.MSSQL)){
        // For identity-based vendors a row is inserted into the seqName table first. The generated
        // value is then read back on the same connection. A failed insert returns 0.
        if(!insert(conn,seqName,dbVendor)) return 0;
        sql=" SELECT @@IDENTITY ";
    }else if( dbVendor.equalsIgnoreCase(DirectMailSeq.SYBASE)){
        if(!insert(conn,seqName,dbVendor)) return 0;
        sql=" SELECT @@IDENTITY ";
    }else if( dbVendor.equalsIgnoreCase("Microsoft SQL Server") ){
        if(!insert(conn,seqName,dbVendor)) return 0;
        sql=" SELECT @@IDENTITY ";
    }else if( dbVendor.equalsIgnoreCase(DirectMailSeq.MYSQL)){
        if(!insert(conn,seqName,dbVendor)) return 0;
        sql=" SELECT LAST_INSERT_ID() AS SEQ ";
    }else if( dbVendor.equalsIgnoreCase(DirectMailSeq.CUBRID)){
        sql=new StringBuilder(" SELECT ").append(seqName).append(".next_value SEQ FROM DUAL ").toString();
    }else if( dbVendor.equalsIgnoreCase("UNISQL")){
        sql=new StringBuilder(" SELECT ").append(seqName).append(".next_value SEQ FROM DUAL ").toString();
    }else{
        return 0;
    }

    try{

        pstmt=conn.prepareStatement(sql);
        rs=pstmt.executeQuery();

        if(rs.next()){
            seq=rs.getInt(1);
        }else{
            seq=0;
        }

    }catch(SQLException err){
        seq=0;
    }catch(Exception err){
        seq=0;
    }finally{
        if(rs !=null){
            try { rs.close();  } catch (SQLException e) { }
            rs=null;
        }
        if(pstmt != null){
            try { pstmt.close();  } catch (SQLException e) { }
            pstmt = null;
        }
    }

    return seq;
}
/**
 * Inserts a dummy row so the table's identity or auto-increment column advances. Oracle and CUBRID
 * use real sequences and return early. Any other vendor leaves sql null and does nothing. Returns
 * false only when the insert fails.
 */
private static boolean insert(Connection conn, String seqName, String dbVendor)
{
    PreparedStatement pstmt=null;
    String sql=null;

    if( dbVendor.equalsIgnoreCase(DirectMailSeq.ORACLE) ){
        return true;
    }
    if(dbVendor.equalsIgnoreCase(DirectMailSeq.MSSQL) ||
            dbVendor.equalsIgnoreCase(DirectMailSeq.SYBASE) ||
            dbVendor.equalsIgnoreCase("Microsoft SQL Server") ){
        // For these vendors the seqName table needs a column named dum. For example, seqName
        // im_seq_x gives "insert into im_seq_x (dum) values(1)".
        sql=new StringBuilder("insert into ").append(seqName).append(" (dum) values(1)").toString();
    }else if( dbVendor.equalsIgnoreCase(DirectMailSeq.MYSQL) ){
        // MySQL inserts a row of defaults only, so the auto-increment column takes its next value.
        sql=new StringBuilder("insert into ").append(seqName).append(" values ()").toString();
    }else if( dbVendor.equalsIgnoreCase(DirectMailSeq.CUBRID)){
        return true;
    }

    if(sql != null){
    try{

        pstmt=conn.prepareStatement(sql);
        pstmt.executeUpdate();
        pstmt.close();

    }catch(SQLException err){
        // Only a SQLException gives false. Other exceptions pass up through getNext, because
        // insert is called outside its try block.
        return false;
    }finally{
        if(pstmt != null){
            try { pstmt.close();  } catch (SQLException e) { }
            pstmt = null;
        }
    }
    }

    return true;
}
public static String getDatabaseVendor(Connection conn)
{
    String vendorName = null;
    String productName = null;
    DatabaseMetaData meta=null;
    try{
        meta = conn.getMetaData();
        // Upper-casing the product name makes the contains checks below case-insensitive.
        productName = meta.getDatabaseProductName().toUpperCase();
    }catch(SQLException err){
        return null;
    }
    // The checks run in order and the first substring match wins. For example, "Microsoft SQL
    // Server" matches none of the earlier checks and becomes MSSQL, and any name containing
    // "UNISQL" is reported as CUBRID.
    if(productName.contains("ORACLE")){
        vendorName = DirectMailSeq.ORACLE;
    }else if(productName.contains("MSSQL")){
        vendorName = DirectMailSeq.MSSQL;
    }else if(productName.contains("SYBASE")){
        vendorName = DirectMailSeq.SYBASE;
    }else if(productName.contains("MYSQL")){
        vendorName = DirectMailSeq.MYSQL;
    }else if(productName.contains("CUBRID")){
        vendorName = DirectMailSeq.CUBRID;
    }else if(productName.contains("UNISQL")){
        vendorName = DirectMailSeq.CUBRID;
    }else if(productName.contains("MICROSOFT SQL SERVER")){
        vendorName = DirectMailSeq.MSSQL;
    }else if(productName.contains("ALTIBASE")){
        vendorName = DirectMailSeq.ALTIBASE;
    }else if(productName.contains("POSTRGES")){
        vendorName = DirectMailSeq.POSTGRESQL;
    }else if(productName.contains("INFORMIX")){
        vendorName = DirectMailSeq.INFORMIX;
    }else if(productName.contains("DB2")){
        vendorName = DirectMailSeq.DB2;
    }else{
        // An unrecognised product name is returned upper-cased, and getNext then rejects it by
        // returning 0.
        vendorName = productName;
    }

    return vendorName;
}

}
