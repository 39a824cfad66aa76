<%@ taglib uri="http://cj.com/timediff" prefix="c" %>
<% java.util.Calendar first = java.util.Calendar.getInstance();
   first.clear();
   first.set(2020, java.util.Calendar.DECEMBER, 1); %>
<html><body>
<h1>timediff</h1>
<p>1/12/2020 to 2/12/2020: <c:timeInterval from="1/12/2020" to="2/12/2020" unit="MIN"/> minutes,
  <c:timeInterval from="1/12/2020" to="2/12/2020" unit="HOUR"/> hours</p>
<p>1/12/2020 to 4/12/2020: <c:timeInterval from="1/12/2020" to="4/12/2020"/> days</p>
<p>1/12/2020 to 31/12/2020: <c:timeInterval from="1/12/2020" to="31/12/2020" unit="WORKDAY"/> workdays</p>
<p>A Calendar (1/12/2020) to a Date (now): <c:timeInterval from="<%= first %>" to="<%= new java.util.Date() %>" unit="FULL"/></p>
<c:timeInterval id="dt" to="25/12/2030" unit="DAY"/>
<p>From now to 25/12/2030: ${dt} days, or <%= dt %> as a String variable</p>
</body></html>
