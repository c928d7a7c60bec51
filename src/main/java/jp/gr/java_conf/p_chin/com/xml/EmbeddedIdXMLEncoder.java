/*
 * Writes objects as XML through XMLEncoder into a buffered file stream, wrapping each in an
 * IdentifiedValue tagged with the app.released system property so EmbeddedIdXMLDecoder can unwrap
 * it and check the identifier. Output reaches the file once the encoder is flushed or closed.
 */
package jp.gr.java_conf.p_chin.com.xml;

import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 識別子が埋め込まれたオブジェクトのためのXMLエンコーダ。
 */
public class EmbeddedIdXMLEncoder extends XMLEncoder {
  /**
   * 引数fileNameで指定されたファイルを出力先とするエンコーダを生成します。
   * @param fileName ファイル
   * @throws FileNotFoundException ファイルを作成できない場合
   */
  public EmbeddedIdXMLEncoder(String fileName)
    throws FileNotFoundException {
    super(new BufferedOutputStream(new FileOutputStream(fileName)));
  }

  /**
   * 引数fileで指定されたファイルを出力先とするエンコーダを生成します。
   * @param file ファイル
   * @throws FileNotFoundException ファイルを作成できない場合
   */
  public EmbeddedIdXMLEncoder(File file)
    throws FileNotFoundException {
    super(new BufferedOutputStream(new FileOutputStream(file)));
  }

  /**
   * オブジェクトの出力をします。
   * 識別子=adapter_idは、システムプロパティのキー"app.released"から取得する。
   * 取得できない場合、IllegalStateExceptionをスローします。
   * @param o オブジェクト
   */
  public void writeObjectWithId(Object o) {
    // The property is read on every call; when it is unset the exception is thrown before anything
    // is written.
    String adapter_id = System.getProperty("app.released");
    if (adapter_id == null) {
      throw new IllegalStateException("Set a system property of \"app.released\".");
    }
    IdentifiedValue value = new IdentifiedValue();
    value.setID(adapter_id);
    value.setValue(o);
    // Only the wrapper is written, since the decoder casts whatever it reads to IdentifiedValue.
    super.writeObject(value);
  }
}
