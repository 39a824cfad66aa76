package com.cj.timediff;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * This tag creates an string containing a time interval between two 
 * specified dates.
 * The way the interval is calculated is specified by the "unit"
 * attribute. The result is either stored in a string with an ID specified
 * by the "id" attribute or printed.<p>
 * The "from" and "to" attributes can be specified as a day/month/year
 * string, a Java Calendar, or a Java Date. <p>
 * <tt>&lt;c:timeInterval id="dt" to="25/12/1990" unit="DAY" /></tt>
 * <tt>&lt;c:out value="${dt}" /></tt>
 */
public class timeInterval implements Tag {

  private Calendar from;
  private Calendar to;
  private String   unit;    // min/hour/day/workday/full
  private String   id;      // where to put result
  private PageContext pageContext;
  private Tag      parent;

  public timeInterval() {
    from = null;
    to = null;
    unit = "day";
    id = null;
  }
  
  public void setId(String id) { this.id = id; }
  public String getId() { return this.id; }
  
  public void setUnit(String unit) { this.unit = unit; }
  public String getUnit() { return this.unit; }

  /**
   * Gives "null" when no date is set.
   */
  public String getTo() { return ""+to; }
  public void setTo( String date ) throws JspException {
    this.to = getDate( date );
  }
  public void setTo( Calendar date ) { this.to = (Calendar) date.clone(); }
  public void setTo( Date date ) { 
    to = Calendar.getInstance();
    to.setTime( date );
  }

  public String getFrom() { return ""+from; }
  public void setFrom( String date ) throws JspException {
    this.from = getDate( date );
  }
  public void setFrom( Calendar date ) { this.from = date == null ? null : (Calendar) date.clone(); }
  public void setFrom( Date date ) { 
    from = Calendar.getInstance();
    from.setTime( date );
  }

  /**
   * Any tag body is skipped.
   */
  public int doStartTag() throws JspException { return Tag.SKIP_BODY; }
  
  public int doEndTag() throws JspException {
      // get value
    String whereToPut = getId();
      
    // With no from attribute, the interval is measured from the current moment.
    if (from == null) {
      from = Calendar.getInstance();
      from.setTime( new Date() );
    }
    String result = getInterval();

      // print result 
    if (whereToPut != null)
      pageContext.setAttribute(whereToPut,result,
                   PageContext.PAGE_SCOPE);
    else
      try {
        pageContext.getOut().write(result);
      } catch (IOException ex) {
        throw new JspException("IO Error: "+ex.getMessage());
      }

    // Resets all attributes to constructor values so a reused handler instance starts clean for
    // its next tag.
    dropData();
    return EVAL_PAGE;
  }
  
  public void release() {
    dropData();
  }
  
  private void dropData() {
    this.id = null;
    this.unit = "day";
    this.from = null; 
    this.to = null;
  }
  
  public void setPageContext(PageContext pageContext) {
    this.pageContext = pageContext;
  }

  public void setParent(Tag parent) {
    this.parent = parent;
  }

  public Tag getParent() {
    return this.parent;
  }

  /** 
   * parse a day/month/year string into a calendar
   */
  private Calendar getDate( String param ) throws JspException {
    
    Calendar tDate = Calendar.getInstance();
    
    // extract day
    String pDay, pMon, pYear, s = param;
    // The slash must be neither first nor last. For example, "25/12/1990" splits into day, month
    // and year.
    int sLash = s.indexOf( "/" );
    if (sLash > 0 && sLash < s.length() -1) {
      pDay = s.substring( 0, sLash );
      s = s.substring( sLash + 1 );
      sLash = s.indexOf( "/" );
      if (sLash > 0 && sLash < s.length() -1) {
        pMon = s.substring( 0, sLash );
        pYear = s.substring( sLash + 1 );
        try {
          // we have something !
          int day = Integer.parseInt( pDay );
          int mon = Integer.parseInt( pMon );
          int year = Integer.parseInt( pYear );
          // check values
          if (day <= 0 || day > 31) 
            throw new JspException( "timeInterval: invalid date "+param );
          if (mon <= 0 || mon > 12) 
            throw new JspException( "timeInterval: invalid date "+param );
          if (year <= 0) 
            throw new JspException( "timeInterval: invalid date "+param );
          // check dates
          if (mon == 2) {
            // For 29 February, only divisibility by 4 is checked.
            if (day > 29) 
              throw new JspException( "timeInterval: invalid date "+param);
            // leap years are dividable by 4
            if (day == 29 && year != (4*(year/4)) ) 
              throw new JspException( "timeInterval: invalid date "+param);
          }
          // set date: the month is zero-based, and the cleared time of day is the start of the day
          tDate.clear();
          tDate.set( year, mon-1, day );
          return tDate;
        } catch (Exception ex) { throw new JspException( "timeInterval: invalid date "+param); }
      } else throw new JspException( "timeInterval: invalid date "+param );
    } else throw new JspException( "timeInterval: invalid date "+param );
  }
  
  /**
   * get Interval 
   */
  private String getInterval() throws JspException {
    
    // Unit matching ignores case, so "day" selects the same branch as "DAY".
    String sUnit = unit.toUpperCase();
    long interval = 0;
    
    if (sUnit.equals("MIN")) {
      // The difference is truncated toward zero before taking the absolute value. For example, -90
      // seconds becomes -1.5 minutes, giving 1.
      double diff = from.getTime().getTime() - to.getTime().getTime();
      diff *= 0.001;  // in secs
      diff /= 60.;  // in minutes
      interval = (long)diff;
      if (interval < 0) interval = -interval;
    }
    // result is in hours (rounded down!)
    else if (sUnit.equals("HOUR")) {
      double diff = from.getTime().getTime() - to.getTime().getTime();
      diff *= 0.001;  // in secs
      diff /= 3600.;  // in hours
      interval = (long)diff;
      if (interval < 0) interval = -interval;
    }
    // result is in days
    else if (sUnit.equals("DAY")) {
      Calendar smallerDate, biggerDate;
      if (from.before( to )) {
        smallerDate = from;  
        biggerDate = to;
      } else { 
        smallerDate = to; 
        biggerDate = from; 
      }      
      // check each day
      while (true) {
        // This advances the tag's own copy of the date, never a page's Calendar.
        smallerDate.add( smallerDate.DATE, 1 );
        // Counts the days after the smaller date up to and including the bigger one. For example,
        // from the 1st to the 4th gives 3.
        if(before( smallerDate, biggerDate )) interval++;
        else break;
      }
    }
    // result is in workdays
    else if (sUnit.equals("WORKDAY")) {
      Calendar smallerDate, biggerDate;
      if (from.before( to )) {
        smallerDate = from;  
        biggerDate = to;
      } else { 
        smallerDate = to; 
        biggerDate = from; 
      }      
      // check each day
      while (true) {
	// start with first day, don't count today!
        smallerDate.add( smallerDate.DATE, 1 );
        if(before( smallerDate, biggerDate )) {
          // Saturdays and Sundays are skipped; the last date is counted, the first one isn't.
          int day = smallerDate.get(smallerDate.DAY_OF_WEEK);
          if (day != smallerDate.SATURDAY && day != smallerDate.SUNDAY) 
            interval++;
        }
        else break;
      }      
    }
    // result is in [days hours:minutes]
    else if (sUnit.equals("FULL")) {
      double diff = from.getTime().getTime() - to.getTime().getTime();
      diff *= 0.001;            // in secs
      long sec = (long)diff;
      if (sec < 0) sec = -sec;
      // For example, 90061 seconds gives "1d 1:1". Minutes are not zero-padded and leftover
      // seconds are dropped.
      long days = sec / (24*3600);
      sec -= days * (24*3600);
      long hours = sec / 3600;
      sec -= hours * 3600;
      long mins = sec / 60;
      return days+"d "+hours+":"+mins;
    }
    else throw new JspException("timeInterval: invalid unit parameter "+unit);

    return ""+interval;
  }
  
  /**
   * True when first falls on the same calendar day as second or an earlier one, so time of day
   * is ignored.
   */
  private boolean before( Calendar first, Calendar second ) {
    int fYear = first.get( first.YEAR );
    int sYear = second.get( second.YEAR );
    
    if (fYear > sYear) return false;
    else if (fYear == sYear) {
      int fMonth = first.get( first.MONTH )+1;
      int sMonth = second.get( second.MONTH )+1;
      if (fMonth > sMonth) return false;
      else if (fMonth == sMonth) {
        int fDay = first.get( first.DATE );
        int sDay = second.get( second.DATE );
        if (fDay > sDay) return false;
      }
    }
    return true;
  }
}
