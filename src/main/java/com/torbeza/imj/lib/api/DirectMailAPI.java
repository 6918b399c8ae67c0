package com.torbeza.imj.lib.api;

import java.io.File;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * SendWorks Agent direct Mail API (Java)<br>
 * 
 * This class is used for reserving a mail which will be sent by SendWorks.<br>
 * Reservation 단계에서는 필요한 정보가 Database Table에 Insert 된다.<br>
 * <pre>
 * Import samples.
 * import com.torbeza.imj.lib.api.DirectMailAPI;
 * 
 * 출력을 위한 객체를 생성한다. 서비스 번호는 반드시 알고 있어야 한다. 
 * DirectMailAPI dmail=new DirectMailAPI(service no);   
 * 
 * (NECESSARY) setting For DirectMailAPI
 * dmail.setSubject("Mail Subject");
 * dmail.setQuery("select emess all_mail_addr from Members");
 * dmail.setMailFrom("수신방법 명찰&lt;fromname@example.com&gt;");
 * dmail.setMailTo("수신거부방법 명찰&lt;mailto@example.com&gt;");
 * dmail.setReplyTo("replyto@example.com);
 * dmail.setErrorsTo("errorsto@example.com"); 
 * dmail.setContent("&lt;html&gt;&lt;head&gt;&lt;/head&gt;&lt;body&gt;html contents&lt;/body&lt;/html&gt;");
 * 
 * ----------------
 * 
 * (OPTIONAL) setting For DirectMailAPI
 * dmail.setHtmlMail(true);
 * dmail.setBase64Encoding(true);
 * dmail.setCharset("euc-kr");
 * SimpleDateFormat dateFmt=new SimpleDateForamt("yyyyMMddHHmmss");
 * Date reservationDate=dateFmt.parse("20040101080000");
 * dmail.setStartDate(dateFmt.format(reservationDate));
 * Date trackDate=new Date(reservationDate.getTime()+ (1000*3600*24*3)); //3 days
 * dmail.setTrackDate(dateFmt.format(trackDate));
 * dmail.enableTrackDuration(true);       
 * dmail.enableTrackClick(true);
 * dmail.enableTrackSite(true);
 * dmail.setGubun("DMAIL_20040101080000");
 * dmail.setAliasName("alias name");
 * dmail.setTextContent("alternative text content");      
 * dmail.setMultiQuery( new String[] {"select query1, select query2} ); //for Auto-distribution
 * dmail.setMultiQueryAlias( new String[] {"alias1, "alias2"} ); //for Auto-distribution
 * dmail.addAttachFile("filename.txt","file://C:\\mail\\attach\\filename.txt");
 * (용량이 큰 첨부파일의 경우 file://을 명시해서 설정하면 Agent가 읽어서 첨부시킨다.)
 * dmail.addAttachFile("attachfile2.txt", File sourcefile);
 * dmail.setSecureMail("암호메일 주제","암호문","암호","암호복호화프로그램.exe", "암호를 연결할 html 문서");
 * or
 * dmail.setMailCover("mail cover html context");
 * </pre>
 * 
 */
public class DirectMailAPI {
	/**MySQL Database Identifier*/
	public final static String DB_MYSQL="MYSQL";
	/**Oracle Database Identifier*/
	public final static String DB_ORACLE="ORACLE";
	/**CUBRID Database Identifier*/
	public final static String DB_CUBRID="CUBRID";
	/**MS SQL-SERVER Database Identifier*/
	public final static String DB_MSSQL="MSSQL";
	/**Sybase ASE Database Identifier*/
	public final static String DB_SYBASE="SYBASE";
	/**Informix Database Identifier*/
	public final static String DB_INFORMIX="INFORMIX";
	/**Postgre SQL Database Identifier*/
	public final static String DB_POSTGRESQL="POSTGRESQL";
	/**
	 * Seven days is 604800000 ms, which still fits in an int before it widens to long. Beyond
	 * about 24 days, ONE_DAY*n would overflow int.
	 */
	private final static int ONE_DAY=86400000; //One Day: 24*60*60*1000
	
	/*Necessary Values*/
	private int serviceNo=0;
	private int seqIdx=0; //SequenceIndex
	private String subject=null; //Direct Mail Subject
	private String qry=null; //Query for getting email address	
	private int rejectSlistIdx=0; //Reject List Index
	private int blockGroupIdx=0; // the group reference index of blocked user
	private String mailFrom=null; //Sender's mail address	
	private String mailTo=null;
	private String replyTo=null; //Reply Address
	private String errorsTo=null;	
	private int html=1; //HTML MAIL
	private int encoding; //Base64 Encoding
	private String charset; //Charset
	private String startDate; //Start Date, YYYYMMDDhhmmss
	private String trackDate; //Tracking Date, YYYYMMDDhhmmss
	private int durationSet=0; //If you want to know a duration of reading mail data, set it.
	private int clickSet=0; //click set
	private int siteSet=0; //Enable site set
	private int atcSet=0; //Attached File Check
	private String gubun=null; //Grouping Identifier
	private String rName=null; //Query Row to make alias name
	private int mType=0; // normal direct mail
	private int uIdx=1; //User idx	
	private int gIdx=1; //Group idx
	private int msgFlag=0; //메시지 플래그
	private String content; //Mail Html Content  	
	private String textContent=null; //alternative text content
	private ArrayList<AttachFileSet> attachList=null; //Attach Files List
	private boolean isAlternative=false;	
	private boolean isSecureMail=false; //is secure mail?
	private boolean isCoverMail=false; //is mail with a cover?	
	private String secureSubject; //Secure Mail Subject
	private String secureHint; //Secure Mail Hint
	private String secureKey; //Secure Key
	private String secureFilename; //decryption program(secure program)
	private String secureContent;
	private String coverContent; //Normal Direct Mail Cover content	
	private String[] query=null; //Auto-Query for auto distribution	
	private String[] queryAlias=null; //Alias for each query	
	
	/*Information Table and Identifier SEQ Name*/
	private String infoTable=null;
	private String attachTable=null;
	private String secureTable=null;
	private String seqName=null; //1st Sequence Name
	private String attachSeqName=null; //2nd Sequence Name
	private String queryTable=null;
	private String alterTable=null; 
	
	private String message=null; //Last Error Message
		
	/**
	 * Constructor 
	 * 현재 setContent()류를 제외한 기본값을 설정한다. 
	 * setContent()는 개별적으로 설정해 주어야 한다.<br>
	 * @param serviceNo 서비스 번호
	 */
	public DirectMailAPI(int serviceNo) {			
		// Every table and sequence name below gets this number as a suffix, so one instance only
		// touches one service's tables.
		this.serviceNo=serviceNo;			
		
		//Default variable settting
		this.html=1;
		this.msgFlag=0;
		//mtype=0 direct mail
		//mtype=1 text
		//mtype=2 secure mail
		//mtype=3 cover mail
		this.mType=0;
		this.encoding=0;				
		this.mailFrom=null;			
		this.mailTo=null;			
		this.replyTo=null;			
		this.errorsTo=null;						 			
		this.charset="utf-8";		
		// Both dates use the YYYYMMDDhhmmss form and are stored as strings, exactly as given.
		this.startDate=DirectMailDateForm.convert("%Y%M%D%h%m%s"); //Current Time
		this.trackDate=DirectMailDateForm.convert(System.currentTimeMillis()+(ONE_DAY*7),"%Y%M%D%h%m%s"); //+7 days		
		this.durationSet=0;
		this.clickSet=0;
		this.siteSet=0;		
		this.atcSet=0;
		this.gubun=null;
		this.rName=null;		
		this.uIdx=1;		
		this.gIdx=1;		
		this.msgFlag=0; //normal msg mesg
		
		/* DB TABLE NAME */
		this.infoTable=("im_dmail_info_"+serviceNo); //Information Table
		this.attachTable=("im_enc_dmail_"+serviceNo); //Attach Table		
		this.secureTable=("im_dmail_info_aux_"+serviceNo); //Secure mail table
		this.queryTable=("im_dmail_query_"+serviceNo);		
		this.alterTable=("im_dmail_alter_"+serviceNo);
		this.seqName=("im_seq_dmail_info_"+serviceNo); //Sequence Name
		this.attachSeqName=("im_seq_enc_dmail_"+serviceNo); //Attach Table Sequence Name	
	}
	
	public String getMessage() {
		return this.message;
	}
	
	public int getServiceNo(){
		return this.serviceNo;
	}
	
	public int getSeqIdx() {
		return this.seqIdx;
	}
	
	/**
	 * Set Subject 
	 * @param subject Direct Mail Subject
	 */
	public void setSubject(String subject) {			
		this.subject=subject;	
	}
	
	/**
	 * Set Query
	 * @param qry Query for getting email address
	 */
	public void setQuery(String qry) {			
		this.qry=qry;
	}
	
	/**
	 * RejectList Idx(수신거부 리스트 인덱스)
	 * @param slistIdx Reject List Index
	 */
	public void setRejectSlistIdx(int slistIdx){
		this.rejectSlistIdx=slistIdx;
	}
	
	public void setBlockGroupIdx(int blockGroupIdx) {
		this.blockGroupIdx = blockGroupIdx;
	}	
	
	/**
	 * Set Mail From
	 * @param mailFrom Sender's mail address
	 */
	public void setMailFrom(String mailFrom) {			
		this.mailFrom=mailFrom;			
	}
	
	/**
	 * Set Mail To(발송 거부를 위한 mail to 설정)
	 * @param mailTo 발송 거부를 위한 Mailto URI
	 */
	public void setMailTo(String mailTo){
		this.mailTo=mailTo;
	}
	
	/**
	 * Set Reply Address
	 * @param replyTo Reply Address
	 */
	public void setReplyTo(String replyTo) {
		this.replyTo=replyTo;				
	}
	
	/**
	 * Set ErrorsTo
	 * @param errorsTo Errors-To address
	 */
	public void setErrorsTo(String errorsTo) {
		this.errorsTo=errorsTo;
	}
	
	/**
	 * True-HTML MAIL<br>
	 * False-TEXT MAIL
	 * @param isHtmlMail =true(using html mail)<br> =false(using text mail)
	 */
	public void setHtmlMail(boolean isHtmlMail) {			
		if (isHtmlMail)
			this.html=1;					
		else
			this.html=0;
	}
	
	/**
	 * True-Base64 Encoding<br>
	 * False-None Encoding
	 * @param isEncoding =true (using base64 encoding)<br>
	 *                   =false(using none encoding)
	 */
	public void setBase64Encoding(boolean isEncoding) {
		if (isEncoding)
			this.encoding=1;
		else
			this.encoding=0;
	}
	
	/**
	 * Set charset 
	 * @param charset (Euc-kr,us-ascii,...)
	 */
	public void setCharset(String charset) {			
		this.charset=charset;
	}
	
	/**
	 * Scheduled Start Date
	 * @param startDate YYYYMMDDhhmmss
	 */
	public void setStartDate(String startDate) {			
		this.startDate=startDate;
	}
	
	/**
	 * Set a tracking date (default: 7 days after creation)
	 * @param trackDate YYYYMMDDhhmmss
	 */
	public void setTrackDate(String trackDate) {
		this.trackDate=trackDate;			
	}
	
	
	
	/**
	 * Enable Readtime<br>
	 * False=are disabled
	 * True=are enabled
	 * @param enableDuration  =true(enable duration measuring)<br>
	 *                        =false(disable duration measuring)
	 */
	public void enableTrackDuration(boolean enableDuration) {			
		if (enableDuration)
			this.durationSet=1;
		else
			this.durationSet=0;
	}
	
	/**
	 * Enable Tracks ClickCount<br>
	 * False=are disabled<br>
	 * True=are enabled
	 * @param enableClick =true(enable tracking)<br>
	 *                    =false(disable tracking)
	 */
	public void enableTrackClick(boolean enableClick) {
		if (enableClick)
			this.clickSet=1;
		else
			this.clickSet=0;
	}
	
	/**
	 * Enable Tracks Site
	 * False=are disabled
	 * True=are enabled
	 * @param enableSite =true(enable site tracking)<br>
	 *                   =false(disable site tracking)
	 */
	public void enableTrackSite(boolean enableSite) {
		if (enableSite)
			this.siteSet=1;
		else
			this.siteSet=0;
	}
		
	/**
	 * 그루핑을 하기 위한 코드(문자열로 된 그루핑 인덱스(예약키))
	 * @param gubun 그루핑을 하기 위한 코드
	 */
	public void setGubun(String gubun) {
		this.gubun=gubun;
	}
	
	/**
	 * Alias 이름을 설정한다.
	 * @param aliasName 원본 데이터를  읽어들일 인덱스값
	 */
	public void setAliasName(String aliasName){
		this.rName=aliasName;
	}			
	
	/**
	 * 메일 발송 사용자 인덱스
	 * @param userIdx 사용자 인덱스
	 */
	public void setUserIdx(int userIdx) {
		this.uIdx=userIdx;
	}
	
	/**
	 * 메일 발송 그룹 인덱스
	 * @param groupIdx 메일 발송 그룹 인덱스
	 */
	public void setGroupIdx(int groupIdx) {
		this.gIdx=groupIdx;
	}
	
	/**
	 * HTML CONTENT<br>
	 * Direct Mail: HTML Content code.
	 * @param content Mail Html Content
	 */
	public void setContent(String content) {
		this.content=content;	
	}
	
	/**
	 * (Alternative Text Mail Content<br>
	 * 대체 텍스트 메일문 입력
	 * @param content Alternative Text Mail Content
	 */
	public void setTextContent(String content) {
		// Sets mType to 1. A later setSecureMail or setMailCover overwrites mType, so the last
		// call decides it.
		this.textContent=content;
		this.mType=1;
		this.isAlternative=true;
	}
	
	/**
	 * 메모리에 있는 내용(String)을 첨부 파일로 추가한다.<br>
	 * 메모리에 있는 것을 첨부파일로 추가하기 위해서는 encodeBase64() 를 통해서 인코딩을 미리 해둬야 한다.
	 * @param filename Attach filename
	 * @param base64Content Base64-Encoded String
	 */
	public void addAttachFile(String filename, String base64Content) {
		// A null name or content is dropped silently and does not set the attachment flag.
		if(filename==null) return;
		if (base64Content==null) return;
		if (this.attachList==null)
			this.attachList=new ArrayList<AttachFileSet>();
		
		AttachFileSet fileSet=new AttachFileSet(filename, base64Content);
		this.attachList.add(fileSet);
		
		//Flag Attach Files
		this.atcSet=1;
	}
	
	/**
	 * Attach File
	 * @param filename Attach filename	 
	 * @param localFile Local File Object
	 */
	public void addAttachFile(String filename,File localFile) {
		if (filename==null) return;
		if (localFile==null) return;
		if (this.attachList==null)
			this.attachList=new ArrayList<AttachFileSet>();
		
		AttachFileSet fileSet=new AttachFileSet(filename, localFile);
		this.attachList.add(fileSet);
		
		//Flag Attach Files
		this.atcSet=1;
	}	
	
	
	/**
	 * 서버에 저장된 파일들을 첨부화일로 포함시킨다.
	 * @param isLink =true(link, atc_set=2)<br>
	 *               =false(attach, atc_set=1)
	 */
	public void linkAttachFile(boolean isLink) {
		// Even in link mode (2), validation still requires a non-empty attachList.
		if (isLink)
			this.atcSet=2;
		else
			this.atcSet=1;
	}
	
	/**
	 * 암호메일에 대한 옵션 설정
	 * @param subject 암호메일 Subject
	 * @param hint 암호 Hint
	 * @param key 열쇠
	 * @param filename 열쇠 파일 명
	 * @param content 메일의 cover문 (HTML 코드) 설정
	 */
	public void setSecureMail(String subject, String hint, String key, String filename, String content) {
		this.secureSubject=subject; //Secure Mail Subject
		this.secureHint=hint; //Secure Mail Hint
		this.secureKey=key; //Secure Key
		this.secureFilename=filename; //decryption program(secure program)
		this.secureContent=content; //Secure Mail Cover		
		// Secure and cover modes rule each other out: each setter clears the other's flag, so the
		// last call wins.
		this.mType=2;
		this.isSecureMail=true;
		this.isCoverMail=false;
		this.isAlternative=false;
	}
	
	/**
	 * 일반 메일의 Cover 문을 설정한다.
	 * @param content 일반 메일의 Cover
	 */
	public void setMailCover(String content) {
		this.coverContent=content; //Direct Mail Cover		
		this.mType=3;
		this.isSecureMail=false;
		this.isCoverMail=true;
		this.isAlternative=false;
	}
	
	/**
	 * 메시지 플래그 설정
	 * @param msgFlag Message Flag(Default=0)
	 */
	public void setMsgFlag(int msgFlag) {
		this.msgFlag=msgFlag;			
	}
	
	/**
	 * 자동 분배를 위한 다중 쿼리를 설정한다.
	 * @param query Auto-distributing Query
	 */
	public void setMultiQuery(String[] query){
		if (query==null) return;
		this.query=query;	
	}
	
	/**
	 * 다중 쿼리의 qry_order 별로 별명을 설정할 수 있다.
	 * @param queryAlias Auto-distributing Query Alias
	 */
	public void setMultiQueryAlias(String[] queryAlias){
		if (queryAlias==null) return; 
		this.queryAlias=queryAlias;		
	}
	
	private void cleanTable(Connection conn, int seqIdx){
		PreparedStatement pstmt=null;
		String[] tables=null;
		String sql=null;
		
		// Deletes by seqidx from the info, attach, secure, query and alter tables.
		tables=new String[]{this.infoTable, this.attachTable, this.secureTable, this.queryTable, this.alterTable};
		// Each table has its own try, so a failed delete on one table does not stop the deletes on
		// the rest.
		for (int i=0; i<tables.length; i++){
			sql=String.format("delete from %s where seqidx=?", tables[i]);
			try{
				pstmt=conn.prepareStatement(sql);
				pstmt.setInt(1, seqIdx);
				pstmt.executeUpdate();
			}
			catch(SQLException se){			
			}
			catch(Exception e){					
			}
			finally{
				if (pstmt!=null){
					try{pstmt.close();}catch(SQLException sex){}
					pstmt=null;
				}
			}
		}
	}
	
	private boolean isValid(){
		AttachFileSet attFile=null;
		File file=null;
		String path=null;
		String content=null;
		
		//Automatic 구성으로 자동 설정한다. 프로그래밍의 편의를 위해
		if(this.errorsTo==null && this.mailFrom!=null){
			this.errorsTo=new String(this.mailFrom);
		}
		
		if (this.replyTo==null && this.mailFrom!=null){
			this.replyTo=new String(this.mailFrom);
		}
		
		if (this.gubun==null){
			// The default grouping key is "DM_" plus the current timestamp, e.g.
			// DM_20040101080000.
			this.gubun=("DM_"+DirectMailDateForm.convert("%Y%M%D%h%m%s"));
		}
		
		if (this.rName==null){
			// A single space stands in when there is no alias, so the rname column never gets
			// null.
			this.rName=" ";
		}		
		//---------------------------------------------------
		
		//Validation Checks
		if (this.subject==null || this.subject.trim().length()==0){
			this.message="input parameter error : subject";
			return false;
		}
		
		// The trimmed query must be longer than 4 characters; for example "abcd" is rejected.
		if (this.qry==null || this.qry.trim().length()<=4){
			this.message="input parameter error : qry";
			return false;
		}
			
		if (this.content==null){
			this.message="input parameter error : content";
			return false;
		}
		
		if (this.mailFrom==null){
			this.message="input parameter error : mailfrom";
			return false;
		}			
		
		if (this.mailTo==null){
			this.message="input parameter error  : mailto";
			return false;
		}
		
		if (this.replyTo==null){
			this.message="input parameter error : replyto";
			return false;
		}
		
		if (this.errorsTo==null){
			this.message="input parameter error : errorsto";
			return false;
		}
			
		if (this.charset==null){
			this.message="input parameter error : charset";
			return false;
		}
		
		//첨부 파일 체크 (file:// 경로는 존재 여부 확인)
		if (this.atcSet>0){
			if (this.attachList==null || this.attachList.size()==0){
				this.message="no attachment";
				return false;
			}
			
			for (int i=0; i<this.attachList.size(); i++){
				attFile=this.attachList.get(i);
				// For File-based entries this call reads and encodes the file now, and reserve()
				// reuses the cached result.
				content=attFile.getContent();
				if (content==null){ // File entry missing or unreadable
					this.message=("attach file read failure : "+attFile.getFilename());
					return false;
				}

				if (content.startsWith("file://")){
					path=content.substring("file://".length());
					file=new File(path);
					if (!file.exists()){
						this.message=("file does not exists : "+file.getAbsolutePath());
						return false;
					}
				}
			}			
		}
		
		//--- 암호 메일 설정인 경우 체크 부분
		if (this.isSecureMail) {
			if (this.secureSubject==null) {
				this.message="input parameter error : secure subject";
				return false;
			}
			
			if (this.secureHint==null) {
				this.message="input parameter error : secure hint";
				return false;
			}
			
			if (this.secureKey==null){
				this.message="input parameter error : secure key";
				return false;
			}
			
			if (this.secureFilename==null) {
				this.message="input parameter error : secure filename";
				return false;
			}
			
			if (this.secureContent==null){
				this.message="input parameter error : secure content";
				return false;
			}
		}
		
		return true;		
	}
	
	/**
	 * 실제 예약 작업이 시작되는 부분.<br>
	 * 메일을 예약한다. SendWorks의 정보 테이블에 정보가 INSERT 되면서 정보가 입력된다.<br>
	 * 호출 전에 subject, query, mailFrom, mailTo, content 등 필수 항목이 설정되어 있어야 한다.<br>
	 * 내부적으로는 갖가지 정보 필드를 검사하고 없으면 묵시적으로 설정하거나 마무리한다.<br> 
	 * @param conn 예약 작업을 진행할 Database Connection
	 * @return true=성공<br>false=실패 , getMessage()를 통해 내용 확인
	 */
	public boolean reserve(Connection conn) {
		PreparedStatement pstmt=null;
		String infoSQL=null;
		String attachSQL=null;
		String secureSQL=null;
		String querySQL=null;		
		String alterSQL=null;
		int paramIdx=0; //Parameter Index
		
		/*DB API Method for DB Product*/
		DatabaseMetaData dbMeta=null;
		String dbVendor=null;
		
		/*Long content is bound as a character stream*/
		int len=0;
		StringReader sr=null;		
		
		// Validation also fills the defaults, so it must run before any binding.
		if (!this.isValid()) return false;
		
		//check Database vendor: default=MYSQL
		try{
			dbMeta=conn.getMetaData();
			dbVendor=dbMeta.getDatabaseProductName();
		}
		catch(SQLException se){
			dbVendor=DirectMailAPI.DB_MYSQL;
		}
		catch(Exception e){
			dbVendor=DirectMailAPI.DB_MYSQL;
		}		
		
		//send message Start
		//Post Information
		this.seqIdx=DirectMailSeq.getNext(conn,this.seqName,dbVendor);
		if (this.seqIdx<=0) {
			this.message=("invalid seqidx. check "+this.seqName);
			return false;
		}
		
		//Attach Files, IM_ENC_DMAIL_#[SERVICE_NO] Table
		if (this.atcSet>0) {
			AttachFileSet attFile=null;
			String attachFilename=null; // Attach Filename
			String attachContent=null; //AttachFile Content : Base64 Encoding, Optional
			int attachIdx=0; //Attach File Index
			
			// Child rows go in before the info row, so the info row, written last, only appears
			// when everything before it succeeded.
			attachSQL=String.format("insert into %s (idx, seqidx, fileinfo, content) values (?, ?, ?, ?)", this.attachTable);
			
			for (int i=0; i<this.attachList.size(); i++){
				attFile=this.attachList.get(i);					
				attachFilename=attFile.getFilename();
				attachContent=attFile.getContent();	
				// The threshold counts bytes in the platform default charset, but the stream
				// length passed below counts chars. For multibyte text the two differ.
				len=attachContent.getBytes().length;
				attachIdx=DirectMailSeq.getNext(conn,this.attachSeqName,dbVendor); //Attach sequence index
				if (attachIdx<=0){
					this.cleanTable(conn, this.seqIdx);
					this.message=("invalid attach idx : check "+this.attachSeqName);
					return false;
				}

				try{
					//insert a information for attach file
					pstmt=conn.prepareStatement(attachSQL);
					pstmt.setInt(1, attachIdx);
					pstmt.setInt(2, this.seqIdx);
					pstmt.setString(3, attachFilename);	
					
					// Content over 2000 bytes is bound as a character stream rather than a string.
					if (len>2000){
						sr=new StringReader(attachContent);
						pstmt.setCharacterStream(4, sr, attachContent.length());
					}
					else
						pstmt.setString(4, attachContent);
					
					pstmt.executeUpdate();
				}
				catch(SQLException se){
					// Any insert failure removes everything stored so far under this seqidx before
					// returning false.
					this.cleanTable(conn, this.seqIdx);
					this.message=("attachement insert failure(SQL) : "+se.getMessage());
					return false;
				}
				catch(Exception e){					
					this.cleanTable(conn, this.seqIdx);
					this.message=("attachement insert failure : "+e.getMessage());
					return false;
				}
				finally{
					if (pstmt!=null){
						try{pstmt.close();}catch(SQLException sex){}
						pstmt=null;
					}
					
					if (sr!=null){
						sr.close();
						sr=null;
					}
				}
			}
		}					
		
		//SecureMail, IM_DMAIL_INFO_AUX_#[SERVICE_NO] Table
		if (this.isSecureMail) {
			secureSQL=String.format("insert into %s (seqidx, subject, hint, skey, filename, content) values(?, ?, ?, ?, ?, ?)", this.secureTable);
			try{
				len=(this.secureContent.getBytes().length); //secure_content length
				//insert secure mail info
				pstmt=conn.prepareStatement(secureSQL);
				pstmt.setInt(1, this.seqIdx);
				pstmt.setString(2, this.secureSubject);
				pstmt.setString(3, this.secureHint);
				pstmt.setString(4, this.secureKey);
				pstmt.setString(5, this.secureFilename);
				
				if (len>2000){
					sr=new StringReader(this.secureContent);
					pstmt.setCharacterStream(6, sr, this.secureContent.length());
				}
				else
					pstmt.setString(6, this.secureContent);
				
				pstmt.executeUpdate();
			}
			catch(SQLException se){
				this.cleanTable(conn, this.seqIdx);
				this.message=("secure mail insert failure(SQL) : "+se.getMessage());
				return false;
			}
			catch(Exception e){
				this.cleanTable(conn, this.seqIdx);
				this.message=("secure mail insert failure : "+e.getMessage());
				return false;
			}
			finally{
				if (pstmt!=null){
					try{pstmt.close();}catch(SQLException sqlex){}
					pstmt=null;
				}
				
				if (sr!=null){
					sr.close();
					sr=null;
				}
			}
		}
		//ALTERNATIVE MAIL, IM_DMAIL_ALTER_#[SERVICE_NO] Table
		else if (this.isAlternative){
			alterSQL=String.format("insert into %s (seqidx, content) values (?, ?)", this.alterTable);			
			try{
				len=(this.textContent.getBytes().length); //text_content length
				//insert alternatives
				pstmt=conn.prepareStatement(alterSQL);
				pstmt.setInt(1, this.seqIdx);
				
				if (len>2000){
					sr=new StringReader(this.textContent);
					pstmt.setCharacterStream(2, sr, this.textContent.length());
				}
				else
					pstmt.setString(2, this.textContent);
				
				pstmt.executeUpdate();
			}
			catch(SQLException se){
				this.cleanTable(conn, this.seqIdx);
				this.message=("text content insert failure(SQL) : "+se.getMessage());
				return false;
			}
			catch(Exception e){
				this.cleanTable(conn, this.seqIdx);
				this.message=("text content insert failure : "+e.getMessage());
				return false;
			}
			finally{
				if (pstmt!=null){
					try{pstmt.close();}catch(SQLException sqlex){}
					pstmt=null;
				}
				
				if (sr!=null){
					sr.close();
					sr=null;
				}
			}
		}
		//COVERED MAIL, reusing alterTable path
		else if (this.isCoverMail){
			alterSQL=String.format("insert into %s (seqidx, content) values (?, ?)", this.alterTable);			
			try{
				len=(this.coverContent.getBytes().length); //cover_content length
				//insert mail cover
				pstmt=conn.prepareStatement(alterSQL);
				pstmt.setInt(1, this.seqIdx);
				
				if (len>2000){
					sr=new StringReader(this.coverContent);
					pstmt.setCharacterStream(2, sr, this.coverContent.length());
				}
				else
					pstmt.setString(2, this.coverContent);
				
				pstmt.executeUpdate();
			}
			catch(SQLException se){
				this.cleanTable(conn, this.seqIdx);
				this.message=("mail cover insert failure(SQL) : "+se.getMessage());
				return false;
			}
			catch(Exception e){
				this.cleanTable(conn, this.seqIdx);
				this.message=("mail cover insert failure : "+e.getMessage());
				return false;
			}
			finally{
				if (pstmt!=null){
					try{pstmt.close();}catch(SQLException sqlex){}
					pstmt=null;
				}
				
				if (sr!=null){
					sr.close();
					sr=null;
				}
			}
		}
		
		//IM_DMAIL_QUERY_#[SERVICE_NO], MultiQuery
		if (this.query!=null) {
			int order=0;
			String rName=null;
			
			querySQL=String.format("insert into %s (seqidx, qry_order, rname, qry) values (?, ?, ?,?)",this.queryTable);
			
			for (int i=0; i<this.query.length; i++){
				// qry_order is 1-based: the first query is stored as 1.
				order=(i+1); //query order starts from 1
				
				// If the alias array is shorter than the query array, the index error falls back
				// to an empty alias. With no alias array at all, the null check below gives an
				// empty alias too.
				if (this.queryAlias!=null){ //Re-Usable
					try{
						rName=this.queryAlias[i];
					}
					catch(Exception e){
						rName="";
					}
				}
				
				if (rName==null) //If rName is null, Re-Init
					rName="";
				
				try{					
					len=(this.query[i].getBytes().length); //query length
					
					pstmt=conn.prepareStatement(querySQL);
					pstmt.setInt(1, this.seqIdx);
					pstmt.setInt(2, order);
					pstmt.setString(3, rName);
					
					if (len>2000){
						sr=new StringReader(this.query[i]);
						pstmt.setCharacterStream(4, sr, this.query[i].length());
					}
					else
						pstmt.setString(4, this.query[i]);
					
					pstmt.executeUpdate();
				}
				catch(SQLException se){
					this.cleanTable(conn, this.seqIdx);
					this.message=String.format("query %d insert failure(SQL) : %s", order, se.getMessage());
					return false;
				}
				catch(Exception e){
					this.cleanTable(conn, this.seqIdx);
					this.message=String.format("query %d insert failure : %s", order, e.getMessage());
					return false;
				}
				finally{
					if (pstmt!=null){
						try{pstmt.close();}catch(SQLException sqlex){}
						pstmt=null;
					} 
					
					if (sr!=null){
						sr.close();
						sr=null;
					}
				}
			}
		}
		
		//IM_DMAIL_INFO_#[SERVICE_NO]
		infoSQL=String.format("insert into %s (seqidx, subject, qry, reject_slist_idx, block_group_idx, mailfrom, mailto, replyto, errorsto, html, encoding, charset, sdate, tdate, duration_set, click_set,  site_set, gubun, rname, msgflag, content, atc_set, mtype, u_idx, g_idx) values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",this.infoTable);
		
		//Bind Values
		try{
			len=(this.content.getBytes().length); //Content Len
			
			pstmt=conn.prepareStatement(infoSQL);
			
			// Bind order must match the 25-column list above one-to-one. Inserting a column means
			// shifting every later paramIdx step.
			paramIdx++; pstmt.setInt(paramIdx, this.seqIdx);
			paramIdx++; pstmt.setString(paramIdx, this.subject);
			paramIdx++; pstmt.setString(paramIdx, this.qry);
			paramIdx++; pstmt.setInt(paramIdx, this.rejectSlistIdx);
			paramIdx++; pstmt.setInt(paramIdx, this.blockGroupIdx);
			paramIdx++; pstmt.setString(paramIdx, this.mailFrom);
			paramIdx++; pstmt.setString(paramIdx, this.mailTo);
			paramIdx++; pstmt.setString(paramIdx, this.replyTo);
			paramIdx++; pstmt.setString(paramIdx, this.errorsTo);
			paramIdx++; pstmt.setInt(paramIdx, this.html);
			paramIdx++; pstmt.setInt(paramIdx, this.encoding);
			paramIdx++; pstmt.setString(paramIdx, this.charset);
			paramIdx++; pstmt.setString(paramIdx, this.startDate);
			paramIdx++; pstmt.setString(paramIdx, this.trackDate);
			paramIdx++; pstmt.setInt(paramIdx, this.durationSet);
			paramIdx++; pstmt.setInt(paramIdx, this.clickSet);
			paramIdx++; pstmt.setInt(paramIdx, this.siteSet);
			paramIdx++; pstmt.setString(paramIdx, this.gubun);
			paramIdx++; pstmt.setString(paramIdx, this.rName);
			paramIdx++; pstmt.setInt(paramIdx, this.msgFlag);
				
			//Long content is bound as a character stream
			paramIdx++;
			// Same 2000-byte rule as the child tables: longer bodies are streamed.
			if (len>2000){
				sr=new StringReader(this.content);
				pstmt.setCharacterStream(paramIdx, sr, this.content.length());
			}
			else
				pstmt.setString(paramIdx, this.content);
			
			paramIdx++; pstmt.setInt(paramIdx, this.atcSet);			
			paramIdx++; pstmt.setInt(paramIdx, this.mType);
			paramIdx++; pstmt.setInt(paramIdx, this.uIdx);
			paramIdx++; pstmt.setInt(paramIdx, this.gIdx);
			pstmt.executeUpdate();					
		}
		catch(SQLException se){
			this.cleanTable(conn, this.seqIdx);
			this.message=String.format("insert SQL Error : %s : %s", this.infoTable, se.getMessage()); 
			return false;
		}
		catch(Exception e){
			this.cleanTable(conn, this.seqIdx);
			this.message=String.format("insert Error : %s : %s",this.infoTable, e.getMessage());
			return false;
		}
		finally{
			if (pstmt!=null){
				try{pstmt.close();}catch(SQLException se){}
				pstmt=null;
			}
			
			if (sr!=null){
				sr.close();
				sr=null;
			}
		}	
		return true;
	}
	
	/**
	 * 예약 작업이 끝나면 호출되는 메서드. 내부에 저장되었던 쿼리와 첨부 파일 목록을 정리한다.
	 */
	public void free() {
		if (this.query!=null)
			this.query=null;
		
		if (this.queryAlias!=null)
			this.queryAlias=null;
		
		if (this.attachList!=null) {
			this.attachList.clear();
			this.attachList=null;
		}		
	}
}
