/*
 * Keeps saved site credentials and answers java.net authentication requests for the whole process.
 * The singleton's constructor loads the saved list from authenticated.ser in the application home
 * directory, falling back to an empty list, and installs one of two Authenticator subclasses
 * chosen by the boot mode, so BootOptionAnalyzer.analyze must have run before getInstance is first
 * called. The GUI authenticator asks the user through a dialog and rewrites the file; the text
 * authenticator answers only from entries already saved. Both look entries up by
 * AuthenticatedInfo.equals, which compares scheme, host and prompt.
 */
package jp.gr.java_conf.p_chin.page_scanner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.gui.AuthenticationDialog;
import jp.gr.java_conf.p_chin.page_scanner.gui.MainFrame;
import jp.gr.java_conf.p_chin.page_scanner.search.PageScanner;

/**
 * 認証処理を行う際のlistenerとして動作します。
 */
public class AuthenticationManager {
  /** 設定済みの認証情報 */
  private ArrayList stocked_;

  /**
   * コンストラクタ。
   */
  private AuthenticationManager() {
    try {
      load();
    }
    catch (Exception e) {
      // Any load failure, such as a missing file on first run or an unreadable one, starts with no
      // saved entries.
      stocked_ = new ArrayList();
    }
    if (BootOptionAnalyzer.getInstance().mode() == BootOptionAnalyzer.GUI_MODE) {
      // Authenticator.setDefault is process-wide, so every later authentication challenge goes to
      // this manager.
      Authenticator.setDefault(new AuthenticatorForGUI(this));
    }
    else {
      Authenticator.setDefault(new AuthenticatorForText(this));
    }
  }
  
  private static AuthenticationManager manager_ = null;
  
  /**
   * {@link AuthenticationManager}のインスタンスを返します。
   * @return {@link AuthenticationManager}のインスタンス
   */
  public static AuthenticationManager getInstance() {
    if (manager_ == null) {
      manager_ = new AuthenticationManager();
    }
    return manager_;
  }
  
  /**
   * 設定済みの認証情報を保存ディレクトリから読み込みます。
   * @throws ClassNotFoundException
   * @throws IOException
   */
  private void load()
    throws ClassNotFoundException, IOException {
    File confDir = Startup.makeAppUserHomeDir();
    ObjectInputStream ois = null;
    // Kept apart so it is closed even when the stream header cannot be read.
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(new File(confDir, "authenticated.ser"));
      ois = new ObjectInputStream(fis);
      stocked_ = (ArrayList)ois.readObject();
    }
    finally {
      try {
        // Closing the object stream also closes the file stream beneath it, so fis is closed
        // directly only when ois was never created.
        if (ois != null) {
          ois.close();
        }
        else if (fis != null) {
          fis.close();
        }
      }
      catch(IOException ioe) {}
    }
  }
  
  /**
   * 設定済みの認証情報を保存ディレクトリに書き出します。
   * @throws IOException
   */
  private void store()
    throws IOException {
    File confDir = Startup.makeAppUserHomeDir();
    ObjectOutputStream oos = null;
    try {
      oos = new ObjectOutputStream(
          new FileOutputStream(new File(confDir, "authenticated.ser"))
        )
      ;
      // The whole list is written each time, replacing the previous file.
      oos.writeObject(stocked_);
    }
    finally {
      try {
        if (oos != null) {
          oos.close();
        }
      }
      catch(IOException ioe) {}
    }
  }
  
  /**
   * 認証失敗時、GUIで対応する{@link Authenticator}実装クラスです。
   */
  private static class AuthenticatorForGUI extends Authenticator {
    private AuthenticationManager manager;
    
    /**
     * コンストラクタ。
     * @param manager
     */
    private AuthenticatorForGUI(AuthenticationManager manager) {
      this.manager = manager;
    }
    
    protected PasswordAuthentication getPasswordAuthentication() {
      // PageScannerクラスで同期する
      // Prompts from concurrent scans are serialized on this one shared lock.
      synchronized(PageScanner.class) {
        String scheme = getRequestingScheme();
        String host = getRequestingHost();
        String prompt = getRequestingPrompt();
        
        AuthenticatedInfo info = new AuthenticatedInfo();
        info.setScheme(scheme);
        info.setHost(host);
        info.setPrompt(prompt);
        
        int index;
        // A match swaps in the stored entry, so the dialog starts from its saved values and the
        // updates below change that same object in the list.
        if ((index = manager.stocked_.indexOf(info)) != -1) {
          info = (AuthenticatedInfo)manager.stocked_.get(index);
        }
        
        AuthenticationDialog authDialog = new AuthenticationDialog(info);
        authDialog.show();
        // Cancelling returns null, giving no credentials for this request.
        if (authDialog.status() == AuthenticationDialog.OK_STATUS) {
          // ユーザとパスワードの取得
          String userName = authDialog.getUser();
          char[] userPasswd = authDialog.getPasswd();
          info.setUser(userName);
          info.setPasswd(userPasswd);
          // 保存指定に応じて登録または削除する
          if (authDialog.isSaveInfo()) {
            if (index == -1) {
              manager.stocked_.add(info);
            }
          }
          else {
            if (index != -1) {
              manager.stocked_.remove(info);
            }
          }
          try {
            // The file is rewritten after every accepted dialog, even when the list did not
            // change; a write failure is shown, but the credentials are still returned.
            manager.store();
          }
          catch (IOException e) {
            JOptionPane.showMessageDialog(
              MainFrame.getInstance(),
              ResourceSupplier.get("msg.err.save.auth", e),
              ResourceSupplier.get("title.dialog.error"),
              JOptionPane.ERROR_MESSAGE
            );
          }
          
          return new PasswordAuthentication(userName, userPasswd);
        }
        else {
          return null;
        }
      }
    }
  }
  
  /**
   * 認証失敗時、テキストで対応する{@link Authenticator}実装クラスです。
   */
  private static class AuthenticatorForText extends Authenticator {
    private AuthenticationManager manager;
    
    /**
     * コンストラクタ。
     * @param manager
     */
    private AuthenticatorForText(AuthenticationManager manager) {
      this.manager = manager;
    }
    
    protected PasswordAuthentication getPasswordAuthentication() {
      String scheme = getRequestingScheme();
      String host = getRequestingHost();
      String prompt = getRequestingPrompt();
      
      AuthenticatedInfo info = new AuthenticatedInfo();
      info.setScheme(scheme);
      info.setHost(host);
      info.setPrompt(prompt);
      
      int index;
      if ((index = manager.stocked_.indexOf(info)) != -1) {
        info = (AuthenticatedInfo)manager.stocked_.get(index);
      }
      
      PasswordAuthentication retValue;
      // Text mode never prompts: only a saved entry yields credentials, with the password taken
      // through getPasswd; otherwise null is returned.
      if (index != -1) {
        retValue = new PasswordAuthentication(
            info.getUser(), info.getPasswd().toCharArray()
          );
      }
      else {
        retValue = null;
      }
      return retValue;
    }
  }
}
