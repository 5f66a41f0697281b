/*
 * Turns a byte array of HTML or WML markup into a Page of elements in three passes. parse stores
 * the input, and convert runs them in order. tokenize splits the bytes into raw tokens at
 * delimiters, and mergeTokens folds the delimiter and text tokens into whole-tag tokens. buildPage
 * then walks the merged list with a small state machine and hands tag ranges to readTitle,
 * readMeta, readCard, readParagraph and addRule. The token list, tokenCount, state, input, page
 * and charset are instance fields shared by these passes, so the passes depend on each other's
 * results and must run in that order.
 */
package unnamed;

import java.util.Vector;

public final class HtmlParser {
    
    /**
     * Number of tokens in the list. addToken increments it for each raw token, and mergeTokens
     * resets it to the merged size. That size is the bound used by the read helpers, matchToken
     * and findTokenType.
     */
    private int tokenCount;
    
    /**
     * State of buildPage: 0 before any recognised tag, 1 after <html> or <wml>, 2 for head content
     * (also entered for a leading <meta or <p), 3 after </head>, 4 in a body or card, 5 after
     * </body> or </card>, and 6 after </html> or </wml>.
     */
    private byte state;
    
    /**
     * Holds TextBlock tokens. After tokenize, kind 0 is text, 1 a quoted value without its quotes,
     * 2 an &nbsp; entity, 3 '<', 4 '>', 5 '</' and 6 '/>'. After mergeTokens the list is replaced:
     * 61 is a plain tag such as "<body>", 63 a self-closing tag such as "<br/>", 60 the opening
     * part of a tag with attributes such as "<p " and 62 a closing tag such as "</p>".
     */
    private Vector tokens = new Vector();
    
    /**
     * Raw bytes given to parse; tokenize and addToken index into it directly, and text tokens copy
     * their slices out of it.
     */
    private byte[] input;
    
    /**
     * Result of the last build; buildPage replaces it with a new Page, and convert then stores the
     * charset code on it.
     */
    public Page page;
    
    /**
     * Charset code: 27 until setCharset runs, then 0 to 4 as chosen there. readMeta reads a meta
     * Content-Type only while it is still 27.
     */
    private byte charset = 27;

    /**
     * Tag spellings referenced by index throughout buildPage and the read helpers, so entries must
     * keep their positions. Matching goes through compareBytes or equalsTrimmedIgnoreCase, which
     * trim both sides, so a merged token such as "<p " still equals the "<p" entry at index 8.
     */
    private final byte[][] TAG_NAMES = new byte[][]{
    	"<html>".getBytes(), "</html>".getBytes(),          
    	"<head>".getBytes(), "</head>".getBytes(),      
    	"<body>".getBytes(), "</body>".getBytes(),          
    	"<title>".getBytes(), "</title>".getBytes(),     
    	"<p".getBytes(), "</p>".getBytes(),              
    	"<a".getBytes(), "</a>".getBytes(),               
    	"<font".getBytes(), "</font>".getBytes(),             
    	"<hr/>".getBytes(), "<meta".getBytes(),            
    	"<wml>".getBytes(), "</wml>".getBytes(),                  
    	"<card".getBytes(), "<card>".getBytes(), "</card>".getBytes(),         
    	"<p>".getBytes(), "<br/>".getBytes(),
    };
    /**
     * Leaves the charset code at 27, so a meta Content-Type tag in the markup can still set it.
     */
    public HtmlParser() {
	}
    
    /**
     * Any non-null name sets a code other than 27, which stops readMeta from changing it later.
     */
    public HtmlParser(String charset) {
		super();
		setCharset(charset);
	}
    
    /**
     * Maps a charset name or a whole Content-Type value to a code by substring search on its
     * lower-case form: gbk gives 1, gb2312 0, utf-8 2, utf-16 3, and anything else 4. For example
     * "text/html; charset=UTF-8" lowercases to contain "utf-8" and yields 2. A null argument
     * leaves the current code unchanged.
     */
    private void setCharset(String charset) {
		if (charset == null) {
			return;
		} 
		String ch = charset.toLowerCase();
		byte c = 4;
		
		if (ch.indexOf("gbk")>=0) {
			c = 1;
		} else if (ch.indexOf("gb2312")>=0) {
			c = 0;
		} else if ( ch.indexOf("utf-8") >=0) {
			c = 2;
		} else if (ch.indexOf("utf-16")>=0) {
			c = 3;
		}
    	
		this.charset = c;
	}
    
    /**
     * Returns -1 when tokenize rejects the input and 0 otherwise; on 0 the built result is in the
     * page field.
     */
    public final int parse(byte[] body) {
    	this.input = body;
    	return convert();
   }
    
    /**
     * mergeTokens needs the raw list from tokenize, and buildPage needs the merged kinds 60 to 63.
     * A tokenize failure returns before the page is rebuilt.
     */
    private int convert() {
    	if (tokenize() != 0 ) {
    		return -1;
    	}
    	
      scanTokens(); 

	  // combine token list
      mergeTokens(); 
    	
      buildPage(); 
        
    	// Copied only after buildPage, because readMeta, called during the build, may change
    	// this.charset from a meta tag.
    	page.charset = this.charset;
        
    	return 0;
    }

    /**
     * Build page element objects.
     */
    private int buildPage() {
        // A fresh page per build; the read helpers add their elements to it and check whether it
        // already has a title.
        page = new Page();
        state = 0;

        int max = tokens.size();
        // With no merged tokens there is nothing to walk, and -1 is returned with an empty page.
        if (max == 0) {
        	return -1;
        }
        
        TextBlock token; 
        int i = 0;
        
        // a branch that leaves i unchanged handles the same token again in the new state
        while(i < max) {
        	token = (TextBlock) tokens.elementAt(i);
            
            /* await to handle page header (before head) */
            if(state == 0) {
                 // A plain <html> or <wml> moves to state 1, <title> to state 2, and <body>,
                 // <card> or the "<card" entry to state 4; any other plain tag is passed over.
                 if(token.kind == 61) { // states: 1,2,4 ( head )
	                  if(compareBytes(token.content, TAG_NAMES[0]) == 0 
	                		  || compareBytes(token.content, TAG_NAMES[16]) == 0) {
	                      state = 1;
	                  } else if(compareBytes(token.content, TAG_NAMES[6]) == 0) {
	                      state = 2;
	                      // Not advancing lets state 2 see this same <title> token and call
	                      // readTitle.
	                      continue;
	                  } else if(compareBytes(token.content, TAG_NAMES[4]) == 0 || compareBytes(token.content, TAG_NAMES[19]) == 0 || compareBytes(token.content, TAG_NAMES[18]) == 0) {
	                      state = 4;
	                  } 
	                  i++;
                 } else if(token.kind == 60) {
	                  if(compareBytes(token.content, TAG_NAMES[15]) == 0) {
	                	  state = 2;
	                	  continue;
	                  } else if(compareBytes(token.content, TAG_NAMES[18]) == 0) {
	                	  state = 4;
	                      i = readCard(i);
	                      continue;
	                  } else if(compareBytes(token.content, TAG_NAMES[8]) == 0) {
	                      state = 2;
	                      continue;
	                  }
	                  i++;
                 } else {
	               // A </head> seen before any opening tag still moves to the after-head state.
	               if(token.kind == 62 && compareBytes(token.content, TAG_NAMES[3]) == 0) {
	            	   state = 3;
	               }
	               i++;
                 }
            } else { // state != 0
                // </html> or </wml> ends the walk in every state except 0.
                if(token.kind == 62 && (compareBytes(token.content, TAG_NAMES[1]) == 0 || compareBytes(token.content, TAG_NAMES[17]) == 0)) {
                    state = 6;
                    break;
                } else if(state == 1) {
                    // Within <html>, <head> and <title> lead to state 2 (the <title> token is
                    // re-read there), and <body> or <card> lead to state 4.
                    if(token.kind == 61) { // states: 2,4
                        if(compareBytes(token.content, TAG_NAMES[2]) == 0) {
                            state = 2;
                        } else if(compareBytes(token.content, TAG_NAMES[6]) == 0) {
                            state = 2;
                            continue;
                        } else if(compareBytes(token.content, TAG_NAMES[4]) == 0 || compareBytes(token.content, TAG_NAMES[19]) == 0) {
                            state = 4;
                        } 
                        i++;
                    } else if(token.kind == 60) {
                        // After <html>, a <card tag is read directly. Any other attributed tag
                        // drops to state 2 without advancing, so state 2 handles it.
                        if(compareBytes(token.content, TAG_NAMES[18]) == 0) {
                            state = 4;
                            i = readCard(i);
                        } else {
                            state = 2;
                        }
                    } else {
                        if(token.kind == 62 && compareBytes(token.content, TAG_NAMES[3]) == 0) {
                            state = 3;
                        } 
                        i++;
                    }
                } else if(state == 2 || state == 4) {
                    if(token.kind == 62) {
                        if(compareBytes(token.content, TAG_NAMES[3]) == 0) {
                            state = 3;
                        } else if(compareBytes(token.content, TAG_NAMES[5]) == 0 || compareBytes(token.content, TAG_NAMES[20]) == 0) {
                            state = 5;
                        } 
                        i++;
                    } else if(token.kind == 60) {
                    	// Each read helper returns the index just past the range it consumed, or
                    	// pos + 1 when it finds no end for that range, so the walk always moves
                    	// forward.
                    	if (compareBytes(token.content, TAG_NAMES[15]) == 0) {
                    		i = readMeta(i);
                        } else if(compareBytes(token.content, TAG_NAMES[18]) == 0) {
                            state = 4;
                            i = readCard(i);
                        } else if(compareBytes(token.content, TAG_NAMES[8]) == 0) {
                            i = readParagraph(i, true);
                        } else if(compareBytes(token.content, TAG_NAMES[18]) == 0) {
                            state = 4;
                            i = readCard(i);
                        } else {
                            i++;
                        }
                    } else if(token.kind == 61) {
                        if(compareBytes(token.content, TAG_NAMES[4]) == 0 || compareBytes(token.content, TAG_NAMES[19]) == 0) {
                            state = 4;
                            i++;
                        } else if(compareBytes(token.content, TAG_NAMES[21]) == 0) {
                            i = readParagraph(i, false);
                        } else if(state == 2 && compareBytes(token.content, TAG_NAMES[6]) == 0) {
                            i = readTitle(i);
                        } else {
                            i++;
                        }
                    } else if(token.kind == 63 && compareBytes(token.content, TAG_NAMES[14]) == 0) {
                        i = addRule(i);
                    } else {
                        i++;
                    }
                } else if(state == 3) {
                    // After </head>, a <body> or <card> moves to state 4 and is consumed. Any
                    // other token moves to state 4 without advancing and is handled there.
                    if(token.kind == 61) {
                        if(compareBytes(token.content, TAG_NAMES[4]) == 0 || compareBytes(token.content, TAG_NAMES[19]) == 0) {
                            state = 4;
                        } 
                        i++;
                    } else {
                        state = 4;
                    }
                } else if((state == 5) || (state == 6)) {
                    break;
                } 
            }
           
        }

	    // -1 when nothing was added, for example markup that holds only a head.
	    if (page.size() == 0) {
	    	return -1;
	    }         
	    return 0;
    }

    /**
     * Finds the next </title> after pos and, if the page has no title yet, uses the first text
     * token in between. Without a closing </title> it skips only the <title> token itself;
     * otherwise it returns the index after </title>. For <title>Home</title> the tokens are
     * <title>, Home and </title>, so the title becomes Home and pos + 3 is returned.
     */
    private int readTitle(final int pos) {
        int p = pos + 1;
        TextBlock tok;
        while(p < tokenCount) {
            tok = (TextBlock)tokens.elementAt(p);
            if(tok.kind == 62) {
                if(compareBytes(tok.content, TAG_NAMES[7]) == 0) {
                    break;
                }
                p++;
            } else {
                p++;
            }
        }

        if (p >= tokenCount) {
            return pos+1;
        }

        if(page.getTitle() == null) {
            for(int title = pos + 1; title < p; title++) {
                tok = (TextBlock) tokens.elementAt(title);
                if (tok.kind == 0) {
                    if (tok.content != null && tok.length > 0) {
                        page.setTitle(tok.content, tok.length);
                    }
                    break;
                }
            }
        }

        return p + 1;
    }

    /**
     * Adds one DefaultStyle element for an <hr/> and consumes just that token.
     */
    private int addRule(final int pos) {
    	// hr: rule
    	DefaultStyle rule = new DefaultStyle();
    	page.add(rule );
        
        return pos+1;
    }

    /**
     * Finds the first '>' token after pos, which closes the card's start tag, and returns the
     * index after it, leaving the card's content to buildPage in state 4. When the page has no
     * title, a title= attribute before that '>' supplies it. For <card id="x" title="Home"> the
     * tokens after "<card " are " id=", "x", " title=", "Home" and ">", and Home becomes the
     * title. With no '>' left it returns pos + 1.
     */
    private int readCard(final int pos) {
        int p = pos + 1;
        TextBlock tok;
        
        while(p < tokenCount) {
            tok = (TextBlock)tokens.elementAt(p);
            if(tok.kind == 4) {
                break;
            }
            p++;
        }

        if (p >= tokenCount) return pos+1;

        int i = pos + 1;

        // check for title
        if(page.getTitle() == null) {
            while(i < p) {
                if(matchToken(i, "title", (byte) 0) == 0) {
                    i++;
                    if(matchToken(i, null, (byte) 1) == 0) {
                        tok = (TextBlock) tokens.elementAt(i);
                        page.setTitle(tok.content, tok.length);
                        break;
                    }
                } else {
                    i++;
                }
            }
        }

        return p + 1;

    }

    /**
     * Reads one paragraph from pos up to the next </p> and adds its content to the page, either as
     * a single element or, when there are several pieces, as an ElementList. With no </p> ahead it
     * consumes only the opening token. aligned is true for the attributed "<p " form, whose
     * attributes end at the first '>' token.
     */
    private int readParagraph(final int pos, boolean aligned) {
        int p = pos + 1;
        TextBlock tok;
        while(p < tokenCount) {
            tok = (TextBlock)tokens.elementAt(p);
            if(tok.kind == 62 && compareBytes(tok.content, TAG_NAMES[9]) == 0) {
    
                break;
            }
            p++;
        }
        if (p >= tokenCount) {
        	return pos + 1;
        }

        int i = pos + 1;
        // end is the last token before </p>; every loop below stays between pos + 1 and end.
        int end = p - 1;
        int rt = 0;

        ElementList elems = new ElementList();
        byte align = BaseStyle.ALIGN_DEFAULT;
        
        // Only an align attribute that comes first is read. For <p align="center">Hi</p> the
        // tokens are "<p ", " align=", "center", ">", "Hi" and "</p>". The value gives
        // ALIGN_CENTER, and findTokenType below moves i past the '>' to Hi.
        if (aligned && matchToken(i, "align", (byte) 0) == 0) {
            i++;
            if(matchToken(i, null, (byte) 1) == 0) {
                tok = (TextBlock) tokens.elementAt(i);
                String word = extractWord(tok.content);

                if("center".equalsIgnoreCase(word)) {
                    align = BaseStyle.ALIGN_CENTER;
                } else if("right".equalsIgnoreCase(word)) {
                    align = BaseStyle.ALIGN_RIGHT;
                } 
            }
            // Set whenever the first token is an align attribute; the value is ALIGN_DEFAULT if
            // the attribute value is missing or is neither center nor right.
            elems.setAlignment(align);
        } 
        if (aligned) {
            // Skips any remaining attributes. If the '>' is the last token in range, i stays on it
            // and the loop passes over it as an unhandled kind.
            i = findTokenType(i, (byte) 4, end, true);
        }

        BaseConfig elem;
        boolean found;  

        while(i <= end) {
            tok = (TextBlock) tokens.elementAt(i);
            // &nbsp; tokens become DefaultConfig elements.
            if(tok.kind == 2) {
            	elems.add(new DefaultConfig());
                i++;
            } else if(tok.kind == 63) {
                // Of the self-closing tags, only <br/> (in any case) adds an element; the others
                // are skipped.
                if(compareBytesIgnoreCase(tok.content, TAG_NAMES[22]) == 0) {
                	elems.add(new EmptyElement());
                }
                i++;
            } else if(tok.kind == 0) {
                if(tok.length > 0) {
                    TextNode node = new TextNode(tok.content, tok.length);
                    // A node whose value is null is not added.
                    if(node.value != null ) {
                        elems.add(node);
                    }
                }
                i++;
            } else if(tok.kind == 60) {
                int tokp = i;
                // The first closing tag in range is taken as the end of this nested tag. If there
                // is none, findTokenType returns end + 1, which is the </p> token itself; it
                // matches neither case below, so only this token is skipped.
                int tokpe = this.findTokenType(tokp, (byte) 62, end, false);

                TextBlock tokpt = (TextBlock) tokens.elementAt(tokp);
                TextBlock tokpet = (TextBlock) tokens.elementAt(tokpe);


                // For <font color="#ff0000">Red</font>, the loop steps over size and color
                // attribute pairs, parsing each value. At the '>' it adds the following text Red
                // as a TextNode and stops, and i then moves past </font>. Only the first text
                // token after '>' is kept.
                if(equalsTrimmedIgnoreCase(tokpt.content, TAG_NAMES[12]) == 0 
                        && equalsTrimmedIgnoreCase(tokpet.content, TAG_NAMES[13]) == 0) {
                    // Font
                    tokp++;
                    tokpe--;
                    while(tokp <= tokpe) {
                        tokpt = (TextBlock) tokens.elementAt(tokp);
                        tokpet = (TextBlock) tokens.elementAt(tokpe); 
                        found = false;
                        // tokp < tokpe guarantees there is a token after the '>' to read.
                        if((tokpt.kind == 4) && (tokp < tokpe)) {
                            tokp++;
                            // added text
                            tokpt = (TextBlock) tokens.elementAt(tokp);
                            tokpet = (TextBlock) tokens.elementAt(tokpe); 
                            if((tokpt.kind == 0) && (tokpt.length > 0)) {
                            	TextNode node = new TextNode(tokpt.content, tokpt.length);
                            	if (node.value != null) {
                            		elems.add(node);
                            	}
                            }
                            found = true;
                            break;
                        } else if(matchToken(tokp, "size", (byte) 0) == 0) {
                            found = true;
                            tokp++;
                            if(matchToken(tokp, null, (byte) 1) == 0) {
                                tokpt = (TextBlock) tokens.elementAt(tokp); 
                                parseNumber(tokpt.content, false);
                                tokp++;
                            }
                        } else if(matchToken(tokp, "color", (byte) 0) == 0) {
                            found = true;
                            tokp++;
                            if(matchToken(tokp, null, (byte) 1) == 0) {
                                tokpt = (TextBlock) tokens.elementAt(tokp); 
                                 parseNumber(tokpt.content, true);
                                    
                                tokp++;
                            }
                        } 
                        if(!found) {
                            tokp++;
                        }
                    }
                    i = tokpe + 1;
                } else if(equalsTrimmedIgnoreCase(tokpt.content, TAG_NAMES[10]) == 0  && equalsTrimmedIgnoreCase(tokpet.content, TAG_NAMES[11]) == 0) {
                    // Link, only the first attribute is looked at
                    tokp++;
                    tokpe--;
                    while(tokp <= tokpe) { 
                        // For <a href="x.html">Go</a> the tokens inside are " href=", "x.html",
                        // ">" and "Go". The quoted value is the href and the text after '>' is the
                        // label; they are stored together in a ByteRecord when both have bytes.
                        if(matchToken(tokp, "href", (byte) 0) == 0) {
                            tokp++;
                            if(matchToken(tokp, null, (byte) 1) == 0) {
                                int hrefPos = tokp++;
                                rt = findTokenType(tokp, (byte) 4, tokpe, false);
                                tokp = rt;
                                tok = (TextBlock) tokens.elementAt(tokp);
                               
                                if (tok.kind == 4) {
                                    tokp++;
                                    if (matchToken(tokp, null, (byte) 0) == 0) {
                                        tok = (TextBlock) tokens.elementAt(tokp);
                                        TextBlock href = (TextBlock) tokens.elementAt(hrefPos);
                                        if (tok.length > 0 && href.length > 0) {
                                            ByteRecord rLabel = new ByteRecord(); 
                                            rLabel.setLabel(tok.content, tok.length);
                                            rLabel.setBytes(href.content, href.length);
                                            if(rLabel.value != null && rLabel.bytes != null) {
                                                elems.add(rLabel);
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        tokp = tokpe + 1;
                    }
                    i = tokpe + 1;
                } else {
                    i++;
                }
            } else {
                i++;
            }
        }

        // An empty paragraph still gets an EmptyElement, so the page receives an element for it.
        if(elems.size() == 0) {
        	elems.add(new EmptyElement());
        
        }
        if(elems.size() != 0) {
            // A single element is added on its own rather than inside the list.
            if(elems.size() == 1) {
                elem = elems.get(0);
                page.add(elem);
            } else {
                page.add(elems);
            }
        }
     
        return p + 1;

    }

    /**
     * Finds the end of the meta tag, the first '/>' or '>' token, and returns the index after it.
     * It reads the tag only when the page has no title yet and no charset code has been set. The
     * attributes must then be http-equiv="Content-Type" followed by content="...", in that order.
     * For <meta http-equiv="Content-Type" content="text/html; charset=utf-8"/>, the content value
     * contains charset and setCharset picks code 2.
     */
    private int readMeta(final int pos) {
        int p = pos + 1;
        TextBlock tok;
        while(p < tokenCount) {
            tok = (TextBlock) tokens.elementAt(p);
            if(tok.kind == 6 || tok.kind == 4) {
                break;
            }
            p++;
        }
        if (p >= tokenCount) {
        	return pos + 1;
        } 
        if(page.getTitle() != null) {
            return p + 1; 
        }
        int i = pos + 1;
        if (charset != 27) {
        	return p + 1;
        }
            if(matchToken(i, "http-equiv", (byte) 0) == 0) {
                i++;
                if(matchToken(i, "Content-Type", (byte) 1) == 0) {

                    i++;
                    if(matchToken(i, "content", (byte) 0) == 0) {
                        i++;
                        if(matchToken(i, null, (byte) 1) == 0) { 
                            tok = (TextBlock) tokens.elementAt(i); 
                            String cst = new String(tok.content);
                            
                            int r = cst.indexOf("charset");
                            // charset must appear after the start of the value. The whole value is
                            // passed on, because setCharset searches it for substrings.
                            if (r > 0) {
                            	// Content-Type: text/html; charset=euc-jp 
                            	setCharset(cst);
                            }
                        }
                    }
                }
            }
        
        return p + 1;
    }

    /**
     * Parse String into tokens.
     */
    private int tokenize() {
        // Splits input into raw tokens in one pass. Text between delimiters is flushed as a kind 0
        // token before each delimiter token, and quoted values become kind 1 tokens without their
        // quotes. Comments, processing instructions and <!...> declarations are skipped. Returns
        // -1 when a double-quoted value is left open at the end and 0 otherwise.
        int s;
         // Inputs of four bytes or fewer, or starting with a zero byte, are rejected before any
         // token is made.
         if (input == null
        		|| input.length <= 4
        		|| input[0] == 0) {
          	return -1;
          }

        // init state machine
        boolean closeComment = false;
        // At most one of these flags is set at a time. While one is set, every byte is skipped
        // until its terminator is found, and tokenStartIdx then restarts after it.
        boolean closePI = false;
        boolean closeString = false;
        boolean closeStringD = false;
        boolean closeStringS = false;
        int tokenStartIdx = 0;
        int inputLength = input.length;
        // state machine
        s = 0;
        while( s < inputLength) {
          if (closePI) {
            if(input[s] == '?' && s + 1 < inputLength && input[s + 1] == '>') {
              closePI = false;
              s += 2;
              tokenStartIdx = s;
              continue;
            }
          } else if (closeString) {
            // A <! declaration that is not a comment is skipped up to the next '>'.
            if(input[s] == '>') {
              closeString = false;
              s++;
              tokenStartIdx = s;
              continue;
            }
          } else if (closeComment) {
            // A comment ends at the first "->", so nothing inside it becomes a token.
            if(input[s] == '-' && s + 1 < inputLength && input[s + 1] == '>') {
              closeComment = false;
              s += 2;
              tokenStartIdx = s;
              continue;
            }
          } else if (closeStringD) {
            // The bytes between the quotes become a kind 1 token, and '<' or '>' inside them are
            // not treated as delimiters. An empty value gives a token with null content.
            if(input[s] == '"') {
              addToken(tokenStartIdx, s - tokenStartIdx, (byte)1);
              closeStringD = false;
              s++;
              tokenStartIdx = s;
              continue;
            }
          } else if (closeStringS) {
            if(input[s] == '\'') {
              addToken(tokenStartIdx, s - tokenStartIdx, (byte)1);
              closeStringS = false;
              s++;
              tokenStartIdx = s;
              continue;
            }
          } else {
            if (input[s] == '<') {
                if (s + 1 < inputLength ) {
                  if(input[s + 1] == '!') { // comment
                    // Only "<!-" is checked for a comment, and scanning resumes at that '-'.
                    if(s + 2 < inputLength && input[s + 2] == '-') {
                      addToken(tokenStartIdx, s - tokenStartIdx, (byte)0);
                      closeComment = true;
                      s += 2;
                      tokenStartIdx = s;
                      continue;
                    } else {
                      closeString = true;
                      // s += 3 steps over "<!" and the byte after it.
                      s += 3;
                      tokenStartIdx = s;
                      continue;
                    }
                  } else if(input[s + 1] == '?') {
                    closePI = true;
                    s += 2;
                    tokenStartIdx = s;
                    continue;
                  } else if(input[s + 1] == '/') {
                    addToken(tokenStartIdx, s - tokenStartIdx, (byte)0);
                    // '</' is one kind 5 token of length 2 with no content; the tag name follows
                    // it as text.
                    addToken(s, 2, (byte)5);
                    s += 2;
                    tokenStartIdx = s;
                    continue;
                  }
                }
                addToken(tokenStartIdx, s - tokenStartIdx, (byte)0);
                // A lone '<' becomes kind 3; mergeTokens later joins it with the following text
                // and '>'.
                addToken(s, 1, (byte)3);
                s++;
                tokenStartIdx = s;
                continue;
              } else if(input[s] == '/') {
                if(s + 1 < inputLength && input[s + 1] == '>') {
                  // '/>' becomes a kind 6 token; a '/' not followed by '>' stays part of the text.
                  addToken(tokenStartIdx, s - tokenStartIdx, (byte)0);
                  addToken(s, 2, (byte)6);
                  s += 2;
                  tokenStartIdx = s;
                  continue;
                }
              } else if(input[s] == '>') {
                addToken(tokenStartIdx, s - tokenStartIdx, (byte)0);
                addToken(s, 1, (byte)4);
                s++;
                tokenStartIdx = s;
                continue;
              } else if(input[s] == '"') {
                addToken(tokenStartIdx, s - tokenStartIdx, (byte)0);
                closeStringD = true;
                tokenStartIdx = s + 1;
                s++;
                continue;
              } else if(input[s] == '\'') {
                addToken(tokenStartIdx, s - tokenStartIdx, (byte)0);
                closeStringS = true;
                tokenStartIdx = s + 1;
                s++;
                continue;
              } else { 
                  // &nbsp; becomes a kind 2 token. The six bytes are copied into a 10-byte buffer
                  // whose four trailing zero bytes are removed by the trim inside compareBytes, so
                  // only the six bytes are compared. Because of the s >= 6 bound, an entity within
                  // the first six bytes stays text.
                  if(input[s] == '&') {
                    byte[] spe = "&nbsp;".getBytes();
                    byte[] tmp = new byte[10];
                    if(s >= 6 && s + 6 <= inputLength) {
                        System.arraycopy(input, s, tmp, 0, 6);
                        if (compareBytes(tmp, spe) == 0) {
                        	addToken(tokenStartIdx, s - tokenStartIdx, (byte)0);
                            addToken(s, 6, (byte)2);
                            s += 6;
                            tokenStartIdx = s;
                            continue;
                        }
                    }
                  }
              }
          }
          s++;
        }

        // Trailing text is flushed unless the input ended inside a comment.
        if(s > tokenStartIdx && !closeComment) {
        	addToken(tokenStartIdx, s - tokenStartIdx, (byte)0);
        }

        if(closeStringD) { // input invalid
          return -1;
         }
        
        return 0;
    } 
    
    /**
     * Merges two tokens into one.
     */
    private int mergeTokens() {
        // Builds a new list by walking the raw tokens left to right. '<' plus a name plus '>' or
        // '/>' becomes one kind 61 or 63 token. '<' plus a name with attributes becomes a kind 60
        // token followed by the attribute text. '</' plus a name plus '>' becomes one kind 62
        // token. Text, quoted values, &nbsp; and a '>' or '/>' after text are copied across.
        Vector merged = new Vector();

        int max = tokens.size();
        int s, mn;
        TextBlock ts, tsn, tsnn, tsp, tmp;
        
        // merging stops at the first token that matches no rule
        s = 0;
        while(s < max) {
            ts = (TextBlock) tokens.elementAt(s);
            
            if(ts.kind == 1 || ts.kind == 2) {
                // A quoted value or &nbsp; is kept unless it is the last token, or a quoted value
                // is directly followed by another; in either case the walk ends.
                if(s == max -1) {
                	break;
                } 
                tsn = (TextBlock) tokens.elementAt(s+1);
                if(ts.kind == 1 && tsn.kind == ts.kind) {
                	break;
                }
                merged.addElement(ts);
                s++;
            } else if(ts.kind == 3) { // <
                
                if(s < max -1) {
                    tsn = (TextBlock) tokens.elementAt(s+1);
                    
                    if(tsn.kind == 0) {
                        // The text after '<' must start with a printable or non-ASCII byte;
                        // whitespace or a control byte there ends the walk.
                        if(tsn.content[0] > ' '|| tsn.content[0] < 0) {
                            if (s < max -2) {
                                tsnn = (TextBlock)tokens.elementAt(s+2);
                                if(tsnn.kind == 4 /* >*/|| tsnn.kind == 6 /*  />*/) {
                                    tmp = new TextBlock();
                                    
                                    // For <br/> the tokens '<', "br", '/>' become "<br/>" (kind
                                    // 63), of length 1 + 2 + 2 = 5. For <body> they become
                                    // "<body>" (kind 61).
                                    if(tsnn.kind == 4) {
                                        tmp.kind = 61;
                                        mn = 1;
                                    } else {
                                        tmp.kind = 63;
                                        mn = 2;
                                    }
                                    tmp.length = 1 + tsn.content.length + mn;
                                    tmp.content = new byte[tmp.length];
                                    tmp.content[0] = 60; // <
                                    System.arraycopy(tsn.content, 0, tmp.content, 1, tsn.content.length);
                                    if (mn >= 1)
                                    	tmp.content[tmp.length - 1] = 62; // >
                                    if (mn >= 2)
                                    	tmp.content[tmp.length - 2] = 47; // /
                                    merged.addElement(tmp);
                                    s += 3; // next
                                    continue;
                                }
                            }
                            
                            // Tag ( to analyze )
                            tmp = new TextBlock();
                            tmp.kind = 60; // kind 60 is name of tag.
                            // mn is the index of the first whitespace or control byte in the name
                            // text, or its last index if there is none; when the first byte is
                            // negative, no split is made. The tag token copies through mn, so it
                            // keeps that whitespace byte. For "p align=" mn is 1, the tag is "<p
                            // ", and the rest, " align=", follows as text; its leading space is
                            // what lets matchToken find the attribute name at an index above 0.
                            mn = tsn.content.length -1;
                            for(int a = 0; a < tsn.content.length; a++) {
                                if(tsn.content[a] <= ' ' && tsn.content[0] >= 0) {
                                    mn = a;
                                    break;
                                }
                            }
                            tmp.length = 1 + (mn + 1);
                            tmp.content = new byte[tmp.length];
                            tmp.content[0] = 60; // <
                            System.arraycopy(tsn.content, 0, tmp.content, 1, mn + 1);
                            merged.addElement(tmp);
                            
                            
                            if(mn < tsn.content.length - 1) {
                                // added string
                                tmp = new TextBlock();
                                tmp.kind = 0;
                                tmp.length = tsn.content.length - (mn );
                                tmp.content = new byte[tmp.length];
                                System.arraycopy(tsn.content, (mn ), tmp.content, 0, tmp.length);
                                merged.addElement(tmp);
                            }
                            s += 2; // next
                            continue;
                        }
                    } // if
                } // if
                break;
            } else if(ts.kind == 5) { // </
                if(s < max -2) {
                    tsn = (TextBlock)tokens.elementAt(s+1);
                    tsnn = (TextBlock)tokens.elementAt(s+2);
                    // A closing tag needs text after '</' or a '>' two tokens on. The result is
                    // "</" + name + ">", so '</', "p", '>' give "</p>" of length 2 + 1 + 1 = 4.
                    if(tsn.kind == 0 || tsnn.kind == 4) {
                        tmp = new TextBlock();
                        tmp.kind = 62; /* /tag */
                        tmp.length = 2 + tsn.length + 1;
                        tmp.content = new byte[tmp.length];
                        tmp.content[0] = 60; // <
                        tmp.content[1] = 47; // /
                        System.arraycopy(tsn.content, 0, tmp.content, 2, tsn.length);
                        tmp.content[tmp.length - 1] = 62; // >
                        merged.addElement(tmp);
                        s += 3;
                        continue;
                    }
                    
                }
                break;
             } else if(ts.kind == 4 || ts.kind == 6) {
                // A leading '>' or '/>' is dropped. Later ones are kept only right after text, a
                // quoted value or &nbsp;, which is how the '>' closing an attributed tag survives
                // for readCard, readParagraph and readMeta.
                if(s == 0 ) {
                	s++;
                	continue;	
                }
                tsp = (TextBlock)tokens.elementAt(s-1);
                if(tsp.kind == 0 || tsp.kind == 1 || tsp.kind == 2) {
                    merged.addElement(ts);
                    s++;
                    continue;
                } 
                break;
            } else {
                // Text is kept when a different kind follows it. Text that is the last token is
                // passed over, and two text tokens in a row end the walk.
                if(ts.kind != 0 || s == max -1) {
                    s++;
                    continue;
                }
                tsn = (TextBlock)tokens.elementAt(s+1);
                if(tsn.kind != ts.kind) {
                    merged.addElement(ts);
                    s++;
                    continue;
                }
                break;
            }
        }

        // The raw list is emptied and replaced by the merged one, so from here on every token
        // index refers to merged tokens.
        tokens.removeAllElements();
        tokens = merged;
        // later lookups are bounded by the merged list
        tokenCount = tokens.size();

        for (int a = 0; a < tokens.size(); a++) {
            tmp = (TextBlock)tokens.elementAt(a);
            tmp = null;
        }
        return 0;
    }

 
    
    /**
     * Appends one raw token covering n bytes of input from s. Text (kind 0) is dropped when it is
     * empty or made only of bytes below the space character, such as line breaks and tabs, so a
     * plain space counts as content; dropped text returns -1 and is not counted. Text and
     * non-empty quoted values get a copy of their bytes; delimiter tokens and empty quoted values
     * get null content with length n.
     */
    private int addToken(int s, int n, byte kind) {
        if (kind == 0 || kind == 1) {
        	if(n == 0 && kind != 1) return -1;
        	if(kind == 0) {
        		int c = 0;
        		for (c = 0; c < n; c++) {
        			if (this.input[s+c] >= ' ' || input[s+c] < 0) {
        				break;
        			}
        		}
        		if (c >= n) {
        			return -1;
        		}
        	}
        }
       
        TextBlock tb;
        if ((kind == 0 || kind == 1) && n != 0) {
        	tb = new TextBlock();
        	tb.length = n;
        	tb.content = new byte[n];
        	System.arraycopy(input, s, tb.content, 0, n);
        	tb.kind = kind;
        	tokens.addElement(tb);
        }  else {
        	tb = new TextBlock();
        	tb.length = n;
        	tb.content = null; 
        	tb.kind = kind;
        	tokens.addElement(tb);
        }
        tokenCount++;
        
        return 0;
    }

    /**
     * Compares two byte arrays as strings decoded with the platform default charset and trimmed on
     * both sides, returning -1, 0 or 1. A null array sorts before any array, and two nulls are
     * equal. Trimming is why "<p " equals "<p".
     */
    private static int compareBytes(byte[] b1, byte[] b2) {
        if(b1 == null) {
            if(b2 != null) return -1;
            return 0;
        }
        if(b2 == null) {
            if(b1 != null) return 1;
            return 0;
        }
       
        String s1 = new String(b1).trim();
        String s2 = new String(b2).trim();
        int i = s1.compareTo(s2);
        if (i > 0) { 
        	return 1; 
        } else if( i < 0) { 
        	return -1; 
        }
        return 0;
    }

    /**
     * Same as compareBytes but upper-cases both sides first, so "<BR/>" equals "<br/>".
     */
    private static int compareBytesIgnoreCase(byte[] b1, byte[] b2) {
        if(b1 == null) {
            if(b2 != null) return -1;
            return 0;
        }
        if(b2 == null) {
            if(b1 != null) return 1;
            return 0;
        }
        String s1 = new String(b1).trim();
        String s2 = new String(b2).trim();
        int i = s1.toUpperCase().compareTo(s2.toUpperCase());
        if(i > 0) return 1;
        if(i < 0) return -1;
        return 0;
    }

    /**
     * Returns the index of the first token of the given kind between p and max, where max is
     * clamped to the last token. With skipReturn the index after the match is returned instead,
     * unless the match sits at max. With no match the result is max + 1 after clamping. For p = 3,
     * max = 7 and a match at 5, the result is 5, or 6 with skipReturn; with no match it is 8.
     */
    private int findTokenType(int p, byte kind, int max, boolean skipReturn) { 
        TextBlock ts;
        if(max >= tokenCount) { max = tokenCount - 1; }
        while(p <= max) {
            ts = (TextBlock)tokens.elementAt(p);
            if(ts.kind == kind) {
                if(skipReturn) {
                    if(p < max) p++;
                }
                return p;
            }
            p++;
        }
        return p;
    }

    /**
     * Returns 0 when the token at pos has the given kind and, if cs is given, also matches it. A
     * kind 1 value must equal cs ignoring case and surrounding whitespace. Kind 0 text must
     * contain cs at an index above 0 with an '=' after it, as in " align=". Any other kind matches
     * on kind alone, and a position past the list gives -1.
     */
    private int matchToken(int pos, String cs, byte kind) {
        if(pos >= tokenCount) return -1;
        TextBlock tok = (TextBlock)tokens.elementAt(pos);
        if(tok.kind != kind) return -1;
        if(cs == null) return 0;
        int i = -1;
        if(kind == 1) {
            if(compareBytesIgnoreCase(cs.getBytes(), tok.content) != 0) { 
            	return -1;
            }
        } else if(kind == 0) { 
            String ts = new String(tok.content);
            if ( (i = ts.indexOf(cs) ) > 0  && ts.indexOf("=", i) > 0) {
                return 0;
            }
            return -1;
        }
        return 0;
    }

    /**
     * Decodes the bytes and returns their first word, trimmed: "center;" and "center x" both give
     * "center".
     */
    private static String extractWord(byte[] bs) {
        return firstToken(new String(bs)).trim();
    }

    /**
     * Cuts at the first space, or, if there is none after index 0, at the first ';'. A leading
     * space or ';' is not a cut point, so " right" comes back whole and is then trimmed by
     * extractWord.
     */
    private static String firstToken(String token) {
        int index = token.indexOf(" ");
        if(index > 0) {
            return token.substring(0, index);
        }
        index = token.indexOf(";");
        if(index > 0) {
        	return token.substring(0, index);
        }
        
        return token;
    }

    /**
     * Returns 0 for a case-insensitive match after trimming both sides and -1 otherwise; unlike
     * compareBytes it gives no order.
     */
    private static int equalsTrimmedIgnoreCase(byte[] b1, byte[] b2) {
        if(new String(b1).trim().equalsIgnoreCase(new String(b2).trim())) {
            return 0;
        }
        return -1;
    }
    
    /**
     * Parses a decimal value, or with toHex a hexadecimal one after skipping the first byte, so
     * "#ff0000" gives 16711680 and "12" gives 12. Null input, an empty hex value or text that does
     * not parse gives 0.
     */
    private static int parseNumber(byte[] s, boolean toHex) {
    	int i = 0;
    	if (s == null) {
    		return i;
    	}
    	
    	try {
    		if (toHex)  {
    			if (s.length < 1) {
    				return i;
    			}
    			String str = new String(s, 1, s.length - 1).trim();
    			i = Integer.parseInt(str, 16);
    		} else {
    			String str = new String(s).trim();
    			i = Integer.parseInt(str);
    		}
    	} catch (NumberFormatException e) {
    		i = 0;
    	}
        return i;
    }
    
  private void scanTokens() {
    for(int i = 0; i < tokens.size(); i++) {
    	tokens.elementAt(i);
    }
  }
    
}
