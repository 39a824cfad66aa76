/*
 * Starts one embedded Tomcat for the whole class on a free port, serving a fresh temporary folder.
 * Each test writes a new JSP page that uses the timeInterval tag into that folder, fetches it over
 * HTTP and compares the response text. The folder, the server and the page counter are static and
 * shared by all tests, so page only works between start and stop.
 */
package com.cj.timediff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Scanner;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each test writes a page that uses the tag, has Tomcat serve it and reads what it prints. */
public class TimeIntervalTest {

  static Path pages;
  static Tomcat tomcat;
  /**
   * Gives every page a distinct name (p0.jsp, p1.jsp, …), so a test never gets a page compiled for
   * an earlier test.
   */
  static int count;

  @BeforeClass
  public static void start() throws Exception {
    pages = Files.createTempDirectory("pages");
    // Port 0 lets Tomcat choose any free port; page reads the real port back through getLocalPort.
    tomcat = Example.start(pages.toString(), 0);
  }

  @AfterClass
  public static void stop() throws Exception {
    tomcat.stop();
    tomcat.destroy();
  }

  /** The page's text, or Tomcat's error report when it fails; cal(d, m, y, h, min) is a Calendar. */
  static String page(String body) throws Exception {
    String name = "p" + count++ + ".jsp";
    // Prepends the taglib directive and the cal helper to every page. cal clears all fields first,
    // so seconds and milliseconds are zero, and it takes a 1-based month: cal(1, 12, 2020, 0, 0)
    // is 1 December 2020 at midnight.
    Files.write(pages.resolve(name), ("<%@ taglib uri=\"http://cj.com/timediff\" prefix=\"c\" %>"
        + "<%! java.util.Calendar cal(int d, int m, int y, int h, int min) {"
        + " java.util.Calendar c = java.util.Calendar.getInstance(); c.clear();"
        + " c.set(y, m - 1, d, h, min); return c; } %>" + body).getBytes("UTF-8"));
    HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:"
        + tomcat.getConnector().getLocalPort() + "/" + name).openConnection();
    // Reads the error stream on any status other than 200, so tests can search Tomcat's report for
    // the tag's message.
    InputStream in = http.getResponseCode() == 200 ? http.getInputStream() : http.getErrorStream();
    // The "\A" delimiter makes the whole response a single token.
    return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
  }

  static String tag(String attributes) {
    return "<c:timeInterval " + attributes + "/>";
  }

  @Test
  public void minutesAndHours() throws Exception {
    assertEquals("1440 24", page(tag("from='1/12/2020' to='2/12/2020' unit='MIN'") + " "
        + tag("from='1/12/2020' to='2/12/2020' unit='HOUR'")));
  }

  @Test
  public void daysByDefaultInAnyCase() throws Exception {
    assertEquals("3 3 0", page(tag("from='1/12/2020' to='4/12/2020'") + " "
        + tag("from='4/12/2020' to='1/12/2020' unit='Day'") + " "
        + tag("from='4/12/2020' to='4/12/2020' unit='DAY'")));
  }

  @Test
  public void workdaysSkipWeekends() throws Exception {
    // 7/12/2020 is a Monday, so Monday to Friday gives 4, and Friday 4th to Monday 7th gives 1.
    // Reversed dates still give a positive count.
    assertEquals("4 1 22 0", page(tag("from='7/12/2020' to='11/12/2020' unit='WORKDAY'") + " "
        + tag("from='4/12/2020' to='7/12/2020' unit='WORKDAY'") + " "
        + tag("from='31/12/2020' to='1/12/2020' unit='WORKDAY'") + " "
        + tag("from='7/12/2020' to='7/12/2020' unit='WORKDAY'")));
  }

  @Test
  public void fullFromCalendarAndDate() throws Exception {
    // 1 December 00:00 to 4 December 09:05 prints as 3d 9:5, with minutes not zero-padded.
    // Swapping the ends must print the same.
    assertEquals("3d 9:5 3d 9:5", page(
        tag("from='<%= cal(1, 12, 2020, 0, 0) %>' to='<%= cal(4, 12, 2020, 9, 5).getTime() %>' unit='FULL'")
        + " " + tag("from='<%= cal(4, 12, 2020, 9, 5).getTime() %>' to='<%= cal(1, 12, 2020, 0, 0) %>' unit='FULL'")));
  }

  @Test
  public void idStoresResultInsteadOfPrinting() throws Exception {
    assertEquals("[] 3 3", page("[" + tag("id='dt' from='1/12/2020' to='4/12/2020'") + "] ${dt} <%= dt %>"));
  }

  @Test
  public void fromLeftOutMeansNow() throws Exception {
    Calendar to = Calendar.getInstance();
    to.add(Calendar.DATE, 10);
    String date = new SimpleDateFormat("d/M/yyyy").format(to.getTime());
    assertEquals("10 10", page(tag("to='" + date + "'") + " "
        + tag("from='<%= (java.util.Calendar) null %>' to='" + date + "'")));
  }

  @Test
  public void badDateOrUnitFailsThePage() throws Exception {
    assertTrue(page(tag("to=''")).contains("timeInterval: invalid date"));
    assertTrue(page(tag("to='1/12/2020' unit='WEEK'")).contains("timeInterval: invalid unit parameter WEEK"));
  }

  @Test
  public void dateRules() throws Exception {
    for (String date : new String[] {"/12/2020", "1/12/", "1/12", "x/12/2020", "0/12/2020",
        "32/12/2020", "1/0/2020", "1/13/2020", "1/12/0", "30/2/2020", "29/2/2021"}) {
      // Each string either lacks a part, is not numeric, is out of range, or names a day that its
      // month lacks (30 February, or 29 February in 2021).
      assertTrue(date, page(tag("to='" + date + "'")).contains("timeInterval: invalid date"));
    }
    assertEquals("1 1", page(tag("from='28/2/2020' to='29/2/2020'") + " " + tag("from='28/2/2021' to='1/3/2021'")));
  }

  @Test
  public void pageCalendarsStayAsTheyWere() throws Exception {
    // After both tags have run, a and b must still print 1 and 11.
    assertEquals("10 8 1 11", page("<% java.util.Calendar a = cal(1, 12, 2020, 0, 0), b = cal(11, 12, 2020, 0, 0); %>"
        + tag("from='<%= a %>' to='<%= b %>' unit='DAY'") + " " + tag("from='<%= a %>' to='<%= b %>' unit='WORKDAY'")
        + " <%= a.get(java.util.Calendar.DATE) %> <%= b.get(java.util.Calendar.DATE) %>"));
  }

  @Test
  public void dateStringMeansStartOfDay() throws Exception {
    // A 1440-minute result shows that a date string is read as midnight of that day.
    assertEquals("1440", page(tag("from='<%= cal(1, 12, 2020, 0, 0) %>' to='2/12/2020' unit='MIN'")));
  }
}
