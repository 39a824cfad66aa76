package com.cj.timediff;

import java.io.File;

import org.apache.catalina.startup.Tomcat;

/**
 * Starts embedded Tomcat 9 with a folder of pages as the web app. Run alone, it serves the
 * example page at http://localhost:8080/ and waits.
 */
public class Example {

  public static Tomcat start(String pages, int port) throws Exception {
    Tomcat tomcat = new Tomcat();
    tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
    tomcat.setPort(port);
    tomcat.getConnector();
    tomcat.getServer().setParentClassLoader(Example.class.getClassLoader());
    tomcat.addWebapp("", new File(pages).getAbsolutePath());
    tomcat.start();
    return tomcat;
  }

  public static void main(String[] args) throws Exception {
    start("src/test/webapp", 8080).getServer().await();
  }
}
