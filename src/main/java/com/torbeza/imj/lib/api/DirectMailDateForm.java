package com.torbeza.imj.lib.api;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 날짜관련 클래스
 */
class DirectMailDateForm
{
/**
 * YEAR : 1 <br>
 * MONTH : 2 <br>
 * DAY : 3 <br>
 * HOUR : 4 <br>
 * MINUTE : 5 <br>
 * SECOND : 6 <br>
 */
public static int YEAR=1,MONTH=2,DAY=3,HOUR=4,MINUTE=5,SECOND=6;
/**
 * Width of each field when padded, index-aligned with formatList and with the array splitDate
 * returns.
 */
private static int[] sizeList = {4,2,2,2,2,2};
/**
 * Tokens are replaced in this order and case-sensitively, so %M (month) and %m (minute) stay
 * distinct.
 */
private static String[] formatList = {"%Y","%M","%D","%h","%m","%s"};

/**
 * 현재 날짜를 일정한 포맷으로 변환시킴<br>
 * <br>
 * %Y : 년 4자리 : yyyy<br>
 * %M : 월 2자리 : MM<br>
 * %D : 일 2자리 : dd<br>
 * %h : 시간 2자리 : HH<br>
 * %m : 분 2자리 : mm<br>
 * %s : 초 2자리 : ss<br>
 *<br>
 * <b>리턴값</b> : String<br>
 * @param format 포맷
 * @return String 변환되어진 날짜.
 */
public static String convert(String format)
{
    // Uses the JVM's current instant and default time zone.
    String newDate = convert(Long.valueOf(System.currentTimeMillis()),format);
    return newDate;
}
/**
 * 일정한 밀리세컨값을  일정한 포맷으로 변환시킴<br>
 * <br>
 * %Y : 년 4자리 : yyyy<br>
 * %M : 월 2자리 : MM<br>
 * %D : 일 2자리 : dd<br>
 * %h : 시간 2자리 : HH<br>
 * %m : 분 2자리 : mm<br>
 * %s : 초 2자리 : ss<br>
 * <br>
 * <b>리턴값</b> : String<br>
 * @param time 날짜형식. Long. 밀리세컨
 * @param format 포맷
 * @return String 변환되어진 날짜.
 */
public static String convert(Long time, String format)
{
    // The fixed 14-digit pattern matches the layout splitDate reads back, so this overload can
    // feed the String overload.
    SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMddHHmmss");
    String dateStr = null;
    String newDate = null;

    // SimpleDateFormat.format(Object) accepts a Number and treats it as epoch milliseconds.
    dateStr = SDF.format(time);
    newDate = convert(dateStr,format);

    SDF=null;
    dateStr = null;

    return newDate;
}
/**
 * 일정한 String 날짜를  일정한 포맷으로 변환시킴<br>
 * <br>
 * dateStr은 yyyyMMddhhmmss 형식이어야 한다.
 * <br>
 * <br>
 * %Y : 년 4자리 : yyyy<br>
 * %M : 월 2자리 : MM<br>
 * %D : 일 2자리 : dd<br>
 * %h : 시간 2자리 : HH<br>
 * %m : 분 2자리 : mm<br>
 * %s : 초 2자리 : ss<br>
 * <br>
 * <b>리턴값</b> : String<br>
 *
 *
 * @param dateStr 날짜형식
 * @param format 포맷
 * @return String 변환되어진 날짜.
 */
public static String convert(String dateStr, String format)
{
    String dateForm = null;
    int[] list = null;
    String outForm=null;
    String value = null;


    // A malformed dateStr does not throw; the failing field and every field after it come back as
    // 0.
    list = splitDate(dateStr);

    dateForm = new String(format);
    for(int i=0;i<formatList.length;i++)
    {
        // Builds the width pattern, e.g. sizeList 4 gives "%04d", so year value 7 becomes "0007"
        // and month value 3 with width 2 becomes "03".
        outForm = String.format("%%0%dd",sizeList[i]);
        value = String.format(outForm,list[i]);
        // replace swaps every occurrence, so a token repeated in format is filled each time; text
        // that is not a token passes through unchanged.
        dateForm = dateForm.replace(formatList[i],value);
    }

    list = null;
    return dateForm;
}
/**
 * ymdhms에 "초"단위의 시간차를 더함<br>
 * <br>
 * <b>리턴값</b> : String 14자리<br>
 *
 * @return String 날짜 + seconds.
 */
public static String addInterval(String ymdhms, Long interval)
{
    int[] list = null;
    long newTime=0;
    String newDate = null;
    Calendar cal = Calendar.getInstance();

    list = splitDate(ymdhms);
    // Calendar months are zero-based, hence the -1. Calendar is lenient by default, so a 0 month
    // from a failed parse rolls back into the previous year. cal.set leaves the current
    // milliseconds in place.
    cal.set(list[0],list[1]-1,list[2],list[3],list[4],list[5]);

    // interval is in seconds, e.g. 90 adds 90000 ms. A null interval throws NullPointerException
    // on unboxing.
    newTime = cal.getTimeInMillis() + (interval*1000);
    cal.setTimeInMillis(newTime);

    newDate = convert(Long.valueOf(cal.getTimeInMillis()),"%Y%M%D%h%m%s");
    cal=null;
    list = null;
    return newDate;
}
/**
 * ymdhms값에 n년을 더한 날짜를 리턴함
 * n이 마이너스면 연산뺄셈
 * 값이 들어오는 데이터중 연,월,일,시,분,초이외의 데이터는 사용되지 않으므로
 * 무시된다.
 *
 * @param ymdhms 날짜 yyyyMMddhhmmss
 * @param amount 더할 년수
 * @return String 날짜
 */
public static String addYear(String ymdhms, int amount)
{
    Calendar cal = Calendar.getInstance();
    String newDate = null;
    int[] list = null;

    list = splitDate(ymdhms);
    cal.set(list[0],list[1]-1,list[2],list[3],list[4],list[5]);
    // Calendar.add clamps the day when it no longer exists, e.g. day 29 of month 2 plus 1 year
    // gives day 28 in a non-leap year.
    cal.add(Calendar.YEAR, amount);
    newDate = convert(Long.valueOf(cal.getTimeInMillis()),"%Y%M%D%h%m%s");
    cal=null;
    list = null;
    return newDate;
}
/**
 * ymdhms값에 n월을 더한 날짜를 리턴함
 * n이 마이너스면 연산뺄셈
 * 값이 들어오는 데이터중 연,월,일,시,분,초이외의 데이터는 사용되지 않으므로
 * 무시된다.
 *
 * @param ymdhms 날짜 yyyyMMddhhmmss
 * @param amount 더할 월수
 * @return String 날짜 yyyyMMddhhmmss
 */
public static String addMonth(String ymdhms, int amount)
{
    Calendar cal = Calendar.getInstance();
    String newDate = null;
    int[] list = null;

    list = splitDate(ymdhms);
    cal.set(list[0],list[1]-1,list[2],list[3],list[4],list[5]);
    // The day is clamped the same way, e.g. day 31 plus 1 month into a 30-day month gives day 30.
    cal.add(Calendar.MONTH, amount);
    newDate = convert(Long.valueOf(cal.getTimeInMillis()),"%Y%M%D%h%m%s");
    cal=null;
    list = null;
    return newDate;
}
/**
 * ymdhms값에 n일을 더한 날짜를 리턴함
 * n이 마이너스면 연산뺄셈
 * 값이 들어오는 데이터중 연,월,일,시,분,초이외의 데이터는 사용되지 않으므로
 * 무시된다.
 *
 * @param ymdhms 날짜 yyyyMMddhhmmss
 * @param amount 더할 일수
 * @return String 날짜 yyyyMMddhhmmss
 */
public static String addDayOfMonth(String ymdhms, int amount)
{
    Calendar cal = Calendar.getInstance();
    String newDate = null;
    int[] list = null;

    list = splitDate(ymdhms);
    cal.set(list[0],list[1]-1,list[2],list[3],list[4],list[5]);
    cal.add(Calendar.DAY_OF_MONTH, amount);
    newDate = convert(Long.valueOf(cal.getTimeInMillis()),"%Y%M%D%h%m%s");
    cal=null;
    list = null;
    return newDate;
}
/**
 * ymdhms값에 n 시간을 더한 날짜를 리턴함
 * n이 마이너스면 연산뺄셈
 * 값이 들어오는 데이터중 연,월,일,시,분,초이외의 데이터는 사용되지 않으므로
 * 무시된다.
 *
 * @param ymdhms 날짜 yyyyMMddhhmmss
 * @param amount 더할 시간수
 * @return String 날짜 yyyyMMddhhmmss
 */
public static String addHour(String ymdhms, int amount)
{
    Calendar cal = Calendar.getInstance();
    String newDate = null;
    int[] list = null;

    list = splitDate(ymdhms);
    cal.set(list[0],list[1]-1,list[2],list[3],list[4],list[5]);
    cal.add(Calendar.HOUR_OF_DAY, amount);
    newDate = convert(Long.valueOf(cal.getTimeInMillis()),"%Y%M%D%h%m%s");
    cal=null;
    list = null;
    return newDate;
}
/**
 * ymdhms값에 n분을 더한 날짜를 리턴함
 * n이 마이너스면 연산뺄셈
 * 값이 들어오는 데이터중 연,월,일,시,분,초이외의 데이터는 사용되지 않으므로
 * 무시된다.
 *
 * @param ymdhms 날짜 yyyyMMddhhmmss
 * @param amount 더할 분수
 * @return String 날짜 yyyyMMddhhmmss
 */
public static String addMinute(String ymdhms, int amount)
{
    Calendar cal = Calendar.getInstance();
    String newDate = null;
    int[] list = null;

    list = splitDate(ymdhms);
    cal.set(list[0],list[1]-1,list[2],list[3],list[4],list[5]);
    cal.add(Calendar.MINUTE, amount);
    newDate = convert(Long.valueOf(cal.getTimeInMillis()),"%Y%M%D%h%m%s");
    cal=null;
    list = null;
    return newDate;
}
/**
 * ymdhms값에 n초을 더한 날짜를 리턴함
 * n이 마이너스면 연산뺄셈
 * 값이 들어오는 데이터중 연,월,일,시,분,초이외의 데이터는 사용되지 않으므로
 * 무시된다.
 *
 * @param ymdhms 날짜 yyyyMMddhhmmss
 * @param amount 더할 초수
 * @return String 날짜 yyyyMMddhhmmss
 */
public static String addSecond(String ymdhms, int amount)
{
    Calendar cal = Calendar.getInstance();
    String newDate = null;
    int[] list = null;

    list = splitDate(ymdhms);
    cal.set(list[0],list[1]-1,list[2],list[3],list[4],list[5]);
    cal.add(Calendar.SECOND, amount);
    newDate = convert(Long.valueOf(cal.getTimeInMillis()),"%Y%M%D%h%m%s");
    cal=null;
    list = null;
    return newDate;
}
/**
 * ymdhms값을 밀리세컨으로 바꿈
 *
 * @param ymdhms 날짜 yyyyMMddhhmmss
 * @return Long 밀리세컨
 */
public static Long toMills(String ymdhms)
{
    Calendar cal = Calendar.getInstance();
    long mills = 0;
    int[] list = null;

    list = splitDate(ymdhms);
    cal.set(list[0],list[1]-1,list[2],list[3],list[4],list[5]);
    // The result keeps the milliseconds of the moment the Calendar was created, because cal.set
    // does not clear them.
    mills = cal.getTimeInMillis();
    cal=null;
    list = null;
    return mills;
}
/**
 * yyyyMMddhhmmss 문자열을 연,월,일,시,분,초로 나눔.
 * 파싱에 실패한 이후의 항목은 0으로 남는다.
 */
private static int[] splitDate(String ymdhms)
{

    int[] list = new int[6];

    String temp=null;

    try{
        // A null or short ymdhms throws inside the try, and the exception is swallowed. Fields
        // parsed before the failure keep their values.
        temp = ymdhms.substring(0,4);
        list[0] = Integer.parseInt(temp);
        temp = ymdhms.substring(4,6);
        list[1] = Integer.parseInt(temp);
        temp = ymdhms.substring(6,8);
        list[2] = Integer.parseInt(temp);
        temp = ymdhms.substring(8,10);
        list[3] = Integer.parseInt(temp);
        temp = ymdhms.substring(10,12);
        list[4] = Integer.parseInt(temp);
        temp = ymdhms.substring(12,14);
        list[5] = Integer.parseInt(temp);
    } catch(Exception err){
    }

    return list;

}

}
