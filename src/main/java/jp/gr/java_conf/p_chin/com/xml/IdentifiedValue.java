package jp.gr.java_conf.p_chin.com.xml;

/**
 * XML対応のオブジェクトに識別子を追加する必要があるときに使います。
 */
public class IdentifiedValue {
  private String id_;
  private Object value_;

  public IdentifiedValue() {
    super();
  }

  /**
   * 引数IDを識別子として設定します。
   * @param id 識別子
   */
  public void setID(String id) {
    id_ = id;
  }
  
  /**
   * 設定された識別子を返します。
   * @return 識別子
   */
  public String getID() {
    return id_;
  }
  
  /**
   * 引数valueを保持します。
   * @param value オブジェクト
   */
  public void setValue(Object value) {
    value_ = value;
  }
  
  /**
   * 保持するオブジェクトを返します。
   * @return オブジェクト
   */
  public Object getValue() {
    return value_;
  }

}
