/*
 * Holds one set of credentials for a scheme, host and prompt, serializable so
 * AuthenticationManager can keep a list of them in a file. The password is kept only as bytes run
 * through CipherMachine with a phrase built from system properties. equals matches on scheme, host
 * and prompt alone, so a list lookup finds a stored entry from a new request.
 */
package jp.gr.java_conf.p_chin.page_scanner;

import java.io.Serializable;

import jp.gr.java_conf.p_chin.com.security.CipherMachine;

/**
 * 認証情報を保持し、認証情報をシリアライズするためのクラスです。
 */
public class AuthenticatedInfo implements Serializable {
  /**
   * Fixed so that entries already written to the file stay readable while the field layout is
   * unchanged.
   */
  static final long serialVersionUID = 7086906169610722712L;
  
  /** 認証使用プロトコル */
  private String scheme_;
  /** ホスト(サイト) */
  private String host_;
  /** サイト名 */
  private String prompt_;
  /** ユーザ */
  private String user_;
  /** パスワード */
  private byte[] passwd_;
  
  void setScheme(String scheme) {
    scheme_ = scheme;
  }
  
  public String getScheme() {
    return scheme_;
  }
  
  void setHost(String host) {
    host_ = host;
  }
  
  public String getHost() {
    return host_;
  }
  
  void setPrompt(String prompt) {
    prompt_ = prompt;
  }
  
  public String getPrompt() {
    return prompt_;
  }
  
  void setUser(String user) {
    user_ = user;
  }
  
  public String getUser() {
    return user_;
  }
  
  /**
   * Joins the OS architecture, name, version and home directory, so the phrase differs between
   * machines and users.
   */
  private String getPassPhrase() {
    return new StringBuffer()
      .append(System.getProperty("os.arch"))
      .append(System.getProperty("os.name"))
      .append(System.getProperty("os.version"))
      .append(System.getProperty("user.home"))
      .toString()
    ;
  }
  
  void setPasswd(char[] passwd) {
    byte[] b = (new String(passwd)).getBytes();
    new CipherMachine(getPassPhrase()).convert(b);
    passwd_ = b;
  }
  
  public String getPasswd() {
    if (passwd_ == null) {
      return new String("");
    }
    // A copy is converted so the stored bytes stay as they are for later calls.
    byte[] b = new byte[passwd_.length];
    for (int i = 0; i < b.length; i++) {
      b[i] = passwd_[i];
    }
    new CipherMachine(getPassPhrase()).convert(b);
    return new String(b);
  }
  
  public boolean equals(Object o) {
    AuthenticatedInfo info = (AuthenticatedInfo)o;
    if (
      scheme_.equals(info.getScheme()) &&
      host_.equals(info.getHost()) &&
      prompt_.equals(info.getPrompt())
    ) {
      return true;
    }
    else {
      return false;
    }
  }
}
