package jp.gr.java_conf.p_chin.page_scanner;

import java.beans.XMLDecoder;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.UIManager;

import jp.gr.java_conf.p_chin.com.xml.EmbeddedIdXMLDecoder;
import jp.gr.java_conf.p_chin.com.xml.EmbeddedIdXMLEncoder;

import org.xml.sax.SAXParseException;

/**
 * {@link AppSettings}を読み書きするヘルパーです。
 * システム構成を読み込むとき、<br />
 * 本クラスの{@link #load()}を呼び出し、{@link AppSettings}を構築します。<br />
 * システム構成を書き出すとき、<br />
 * 本クラスの{@link #store()}を呼び出し、<br />
 * {@link AppSettings}の内容をXML形式でホームディレクトリに保存します。<br />
 */
public class AppSettingsHelper {
  /** {@link AppSettings}のインスタンス。 */
  private static AppSettings settings_ = null;
  
  private AppSettingsHelper() {}
  
  /**
   * システム構成をホームディレクトリ＋"settings.xml"から読み込み、
   * {@link AppSettings}を構築します。
   * @throws SAXParseException 入力ファイルの解析に失敗した場合
   */
  public static void load() throws SAXParseException {
    File confDir = null;
    try {
      // A failure here leaves confDir null, so the file is resolved against the working directory
      // instead of failing.
      confDir = Startup.makeAppUserHomeDir();
    } catch (Exception e) {}
    // 前回の設定を読み込む
    XMLDecoder xmlDecoder = null;
    try {
      xmlDecoder = new EmbeddedIdXMLDecoder(
        new File(confDir, "settings.xml")
      );
      // A file written under a rejected identifier, or holding null, leaves settings_ null; the
      // check below then puts the defaults in its place.
      settings_ = (AppSettings)xmlDecoder.readObject();
    }
    catch (FileNotFoundException e) {
      // Only a missing file yields defaults; parse and cast errors propagate.
      settings_ = getDefaultSettings();
    }
    finally {
      if (xmlDecoder != null) {
        xmlDecoder.close();
      }
    }
    if (settings_ == null) {
      settings_ = getDefaultSettings();
    }
  }
  
  /**
   * システム構成をホームディレクトリ＋"settings.xml"に保存します。
   * @throws IOException 
   */
  public static synchronized void store() throws IOException {
    File confDir = Startup.makeAppUserHomeDir();
    // 次回の設定値を書き込む
    EmbeddedIdXMLEncoder xmlEncoder = null;
    try {
      xmlEncoder = new EmbeddedIdXMLEncoder(
        new File(confDir, "settings.xml")
      );
      xmlEncoder.writeObjectWithId(settings_);
    }
    finally {
      if (xmlEncoder != null) {
        xmlEncoder.close();
      }
    }
  }
  
  /**
   * {@link AppSettings}のインスタンスを返します。
   * @return {@link AppSettings}
   */
  public static AppSettings getSettings() {
    return settings_;
  }
  
  /**
   * システム構成のデフォルト値を返します。
   * @return {@link AppSettings}
   */
  private static AppSettings getDefaultSettings() {
    AppSettings settings = new AppSettings();
    // Defaults: one thread, output to the user home, 200 log lines, the cross-platform look and
    // feel, and the p_zipped parser's own limit of 50 URLs; every other field keeps its Java zero
    // value.
    settings.setMaxThreadSize(1);
    settings.setOutputDir(System.getProperty("user.home"));
    settings.setMaxLogLine(200);
    settings.setPZippedLimit(50);
    settings.setLooks(UIManager.getCrossPlatformLookAndFeelClassName());
    return settings;
  }
}
