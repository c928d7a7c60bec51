/*
 * Base expression holding one literal; add links every literal of another expression under each of
 * this expression's literals, building the expansion tree level by level.
 */
package jp.gr.java_conf.p_chin.com.net.p_zipped;

class Expression {
  
  protected int limitNumber_ = 50;
  private Literal literal_;
  
  Expression(Literal literal, int limit) {
    literal_ = literal;
    limitNumber_ = limit;
  }
  
  /**
   * Children are shared: the same child Literal objects end up under every parent literal.
   */
  void add(Expression expression) {
    Literal[] parentLiterals = literals();
    for(int i = 0; i < parentLiterals.length; i++) {
      Literal[] childLiterals = expression.literals();
      for(int j = 0; j < childLiterals.length; j++) {
        parentLiterals[i].addChild(childLiterals[j]);
      }
    }
  }
  
  Literal[] literals() {
    return new Literal[]{literal_};
  }
}
