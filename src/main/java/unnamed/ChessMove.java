package unnamed;

/**
 * Represents a single chess move with origin and destination squares and flags.
 */
public final class ChessMove
{

    /** Origin square index (0-63), column in the low three bits. */
    int from;
    /** Destination square index (0-63), column in the low three bits. */
    int to;
    /** Promotion piece code (1 knight, 2 bishop, 3 rook, otherwise queen). */
    final int promotion;
    /** Move flags; bit 0x20 marks a promotion. */
    final int flags;
    /** Piece letter used in notation; 'P' for a pawn. */
    final char pieceSymbol;

    ChessMove(int fromSquare, int toSquare, int promotionCode, int moveFlags, char piece)
    {
        to = toSquare;
        from = fromSquare;
        promotion = promotionCode;
        flags = moveFlags;
        pieceSymbol = piece;
    }

    /**
     * Deserialize a move from 5 bytes: origin, destination, promotion code,
     * move flags, piece symbol.
     */
    public ChessMove(byte data[])
    {
        // Each byte is sign-extended, so values from 128 to 255 become negative.
        from = data[0];
        to = data[1];
        promotion = data[2];
        flags = data[3];
        pieceSymbol = (char)data[4];
    }

    ChessMove(int fromSquare, int toSquare)
    {
        from = fromSquare;
        to = toSquare;
        promotion = 0;
        flags = 0;
        pieceSymbol = 'P';
    }

    public final int hashCode()
    {
        // The hash packs origin into the low byte, destination into the next and promotion above,
        // matching the fields equals compares.
        return from + (to << 8) + (promotion << 16);
    }

    public final boolean equals(Object obj)
    {
        ChessMove chessmove;
        // The cast throws ClassCastException for objects that are not ChessMove; flags and
        // pieceSymbol take no part in equality.
        if((chessmove = (ChessMove)obj).from == from && chessmove.to == to && chessmove.promotion == promotion)
            return true;
        return false;
    }

    public final String toString()
    {
        StringBuffer stringbuffer = new StringBuffer();
        if((flags & 0x20) != 0)
        {
            int i;
            switch(promotion)
            {
                case 1:
                    i = 'n';
                break;

                case 2:
                    i = 'b';
                break;

                case 3:
                    i = 'r';
                break;

                default:
                    i = 'q';
                break;
            }
            // The low three bits give the column letter and the high bits the row counted from 8;
            // square 0 prints as "a8" and 63 as "h1".
            stringbuffer.append((char)((from & 7) + 97));
            stringbuffer.append(8 - (from >> 3));
            stringbuffer.append("-");
            stringbuffer.append((char)((to & 7) + 97));
            stringbuffer.append(8 - (to >> 3));
            stringbuffer.append((char)i);
        } else
        {
            // Pawn moves print with no piece letter, as in "e2-e4".
            if(pieceSymbol != 'P')
                stringbuffer.append(pieceSymbol);
            stringbuffer.append((char)((from & 7) + 97));
            stringbuffer.append(8 - (from >> 3));
            stringbuffer.append("-");
            stringbuffer.append((char)((to & 7) + 97));
            stringbuffer.append(8 - (to >> 3));
        }
        return stringbuffer.toString();
    }
}
