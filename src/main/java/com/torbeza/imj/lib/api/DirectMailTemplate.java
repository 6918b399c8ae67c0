/*
 * Adds, reads, updates and deletes named template rows in a table chosen by service number,
 * committing on the caller's connection after each write. add takes its new idx from
 * DirectMailSeq.getNext on the matching sequence name before it inserts, so that key source must
 * exist for the service. Each method reports failure through its return value and stores the error
 * text in message, which getMessage returns. message is never cleared, so after a successful call
 * it may still describe an earlier failure.
 */
package com.torbeza.imj.lib.api;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DirectMailTemplate
{


/**
 * Both names are set once in the constructor. For example, serviceNo 7 gives im_dmail_template_7
 * and im_seq_dmail_template_7. They are written directly into the SQL text, because JDBC cannot
 * bind table or sequence names as parameters.
 */
private String tableName=null;
private String seqName=null;
private String message = null;

/**
 * 서비스번호에 해당하는 템플릿 테이블명과 시퀀스명을 정함
 *
 * @param serviceNo 서비스번호
 */
public DirectMailTemplate(int serviceNo)
{
    tableName = String.format("im_dmail_template_%d", serviceNo);
    seqName = String.format("im_seq_dmail_template_%d", serviceNo);
}
/**
 * 데이터베이스형식에 따라 직접 시퀀스테이블이나 시퀀스명을 넣어야 함
 *
 * @param conn 연결
 * @param name 이름
 * @param content 내용
 * @return -1 시퀀스, -2 sql error, -3 error, idx::Success
 */
public int add(Connection conn, String name, String content)
{
    PreparedStatement pstmt=null;
    String sql=String.format("insert into %s (idx, name, content) values (?, ?, ?)", tableName);
    int idx=0;

    idx = DirectMailSeq.getNext(conn, seqName);
    // getNext returns 0 on any failure, so an idx of zero or less means no key was obtained and
    // nothing is inserted.
    if(idx<=0){
        message = String.format("Failed to preserve idx. Check table %s", seqName);
        return -1;
    }

    try{
        pstmt = conn.prepareStatement(sql);
        pstmt.setInt(1, idx);
        pstmt.setString(2, name);
        pstmt.setString(3, content);
        pstmt.executeUpdate();
        // A failed commit is ignored. A connection in auto-commit mode, where commit throws
        // SQLException, therefore still reports success.
        try{conn.commit();}catch(SQLException err){}
    }catch(SQLException err){
        message = String.format("insert sql error : %s", err.getMessage());
        return -2;
    }catch(Exception err){
        message = String.format("insert error : %s", err.getMessage());
        return -3;
    }finally{
        if(pstmt != null){
            try { pstmt.close();  } catch (SQLException e) { }
            pstmt = null;
        }
    }
    return idx;
}
public boolean delete(Connection conn, int idx)
{
    PreparedStatement pstmt=null;
    boolean result=false;
    String sql=String.format("delete from %s where idx=?", tableName);

    try{
        pstmt=conn.prepareStatement(sql);
        pstmt.setInt(1,idx);
        pstmt.executeUpdate();
        try{conn.commit();}catch(SQLException err){}
        // result becomes true as soon as the statement runs, even if no row had that idx.
        result=true;
    }catch(SQLException err){
        result=false;
        message = String.format("delete sql error : %s", err.getMessage());
    }catch(Exception err){
        result=false;
        message = String.format("delete error : %s", err.getMessage());
    }finally{
        if(pstmt != null){
            try { pstmt.close();  } catch (SQLException e) { }
            pstmt = null;
        }
    }

    return result;
}
public String getContent(Connection conn, int idx)
{
    PreparedStatement pstmt=null;
    ResultSet rs=null;
    String content=null;
    String sql=String.format("select content from %s where idx=?", tableName);


    try{
        pstmt=conn.prepareStatement(sql);
        pstmt.setInt(1, idx);
        rs=pstmt.executeQuery();
        // Null is returned both when no row has that idx and when an error occurs. Only the error
        // case sets message.
        if(rs.next()){
            content=rs.getString(1);
        }else{
            content=null;
        }
    }catch(SQLException err){
        content=null;
        message = String.format("content fetch sql error : %s", err.getMessage());
    }catch(Exception err){
        content=null;
        message = String.format("content fetch error : %s", err.getMessage());
    }finally{
        if(rs != null){
            try { rs.close();  } catch (SQLException e) { }
            rs=null;
        }
        if(pstmt != null){
            try { pstmt.close();  } catch (SQLException e) { }
            pstmt = null;
        }
    }
    return content;
}
/**
 * Commits like add and delete. Returns true even when no row matched.
 */
public boolean modify(Connection conn, int idx, String name, String content)
{
    PreparedStatement pstmt=null;
    boolean result=false;
    String sql=String.format("update %s set name=?, content=? where idx=?", tableName);

    try{
        pstmt=conn.prepareStatement(sql);
        pstmt.setString(1, name);
        pstmt.setString(2, content);
        pstmt.setInt(3,idx);
        pstmt.executeUpdate();
        try{conn.commit();}catch(SQLException err){}
        result=true;
    }catch(SQLException err){
        message = String.format("modify sql error : %s", err.getMessage());
        result=false;
    }catch(Exception err){
        message = String.format("modify error : %s", err.getMessage());
        result=false;
    }finally{
        if(pstmt != null){
            try { pstmt.close();  } catch (SQLException e) { }
            pstmt = null;
        }
    }
    return result;
}

public String getMessage()
{
    return message;
}


}
