/*
 * Checked exception carrying only a message; expression classes throw it once their literal count
 * passes limitNumber_.
 */
package jp.gr.java_conf.p_chin.com.net.p_zipped;

/**
 * urlクエリーが展開された際に、リミットを超えた場合投げられる例外。
 */
public class LimitExceededException extends Exception{
  public LimitExceededException(String message) {
    super(message);
  }
}
