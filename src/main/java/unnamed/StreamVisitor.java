package unnamed;

/**
 * Callbacks for walking a stream of nodes; any may throw.
 */
public abstract interface StreamVisitor
{
  public abstract void visitPair(TxNode tag, TxNode helper, int cnt)
    throws Exception;
  
  public abstract void visitPairFlagged(TxNode tag, TxNode helper, int cnt, boolean f)
    throws Exception;
  
  public abstract void onProgress(int birthYear, int deathYear)
    throws Exception;
}
