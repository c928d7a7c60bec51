package jp.gr.java_conf.p_chin.com.xml;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 識別子が埋め込まれたオブジェクトのためのXMLデコーダ。
 */
public class EmbeddedIdXMLDecoder extends XMLDecoder {
  /**
   * 引数fileNameで指定されたファイルからオブジェクトを読み込むXMLデコーダを作成します。
   * @param fileName ファイル
   * @throws FileNotFoundException 対象ファイルが無い場合
   */
  public EmbeddedIdXMLDecoder(String fileName)
    throws FileNotFoundException {
    // The stream opens before the decoder exists, so a missing file fails here as
    // FileNotFoundException rather than later during parsing.
    super(new BufferedInputStream(new FileInputStream(fileName)));
  }
  /**
   * 引数eListenerで渡されたリスナーを登録するXMLデコーダを作成します。
   * @param fileName ファイル
   * @param eListener リスナー
   * @throws FileNotFoundException 対象ファイルが無い場合
   */
  public EmbeddedIdXMLDecoder(String fileName, ExceptionListener eListener)
    throws FileNotFoundException {
    // The null argument is the decoder owner; only the exception listener is passed through.
    super(new BufferedInputStream(new FileInputStream(fileName)), null, eListener);
  }

  /**
   * 引数fileで指定されたファイルからオブジェクトを読み込むXMLデコーダを作成します。
   * @param file ファイル
   * @throws FileNotFoundException 対象ファイルが無い場合
   */
  public EmbeddedIdXMLDecoder(File file)
    throws FileNotFoundException {
    super(new BufferedInputStream(new FileInputStream(file)));
  }

  /**
   * 引数eListenerで渡されたリスナーを登録するXMLデコーダを作成します。
   * @param file ファイル
   * @param eListener リスナー
   * @throws FileNotFoundException 対象ファイルが無い場合
   */
  public EmbeddedIdXMLDecoder(File file, ExceptionListener eListener)
    throws FileNotFoundException {
    super(new BufferedInputStream(new FileInputStream(file)), null, eListener);
  }

  /**
   * オブジェクトを読み込みます。
   * 読み込んだオブジェクトの識別子が適用可能でない場合、nullを返します。
   * @return オブジェクト
   */
  public Object readObject() {
    // The cast assumes the file was written by writeObjectWithId; any other top-level object
    // throws ClassCastException, and a null value throws NullPointerException at getID.
    IdentifiedValue value = (IdentifiedValue)super.readObject();
    if (! isAdapted(value.getID())) {
      return null;
    }
    return value.getValue();
  }

  /**
   * 受け取ったadapter_idが適用可能かどうかを返します。
   * @param adapter_id 識別子
   * @return true:可 false:不可
   */
  protected boolean isAdapted(String adapter_id) {
    return true;
  }
}
