package unnamed;

/**
 * Callbacks of a sent request: its response and status, each part of a chunked response (the
 * last call has last set) and its progress; any may throw.
 */
public abstract interface StreamVisitor
{
  public abstract void visitPair(TxNode response, TxNode request, int status)
    throws Exception;
  
  public abstract void visitPairFlagged(TxNode response, TxNode request, int status, boolean last)
    throws Exception;
  
  public abstract void onProgress(int stage, int percent)
    throws Exception;
}
