package com.melrolix.hd.tools.uitl.web;

import javax.servlet.http.HttpServletRequest;

public class WebUtil {

  private static final String[] HEADERS = { "X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP",
      "X-Real-IP" };

  /**
   * The client's address: the first address of a forwarding header, else the remote address.
   */
  public static String getIpAddr(HttpServletRequest request) {
    for (String header : HEADERS) {
      String ip = request.getHeader(header);
      if (ip != null && ip.length() > 0 && !"unknown".equalsIgnoreCase(ip)) {
        return ip.split(",")[0].trim();
      }
    }
    return request.getRemoteAddr();
  }
}
