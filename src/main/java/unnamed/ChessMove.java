package unnamed;

/**
 * Represents a single chess move with origin and destination squares and flags.
 */
public final class ChessMove
{

    /** Origin square index (0-63), column in the low three bits. */
    int file;
    /** Destination square index (0-63), column in the low three bits. */
    int rank;
    /** Promotion piece code (1 knight, 2 bishop, 3 rook, otherwise queen). */
    final int promotion;
    /** Move flags; bit 0x20 marks a promotion. */
    final int flags;
    /** Piece letter used in notation; 'P' for a pawn. */
    final char pieceSymbol;

    ChessMove(int sourceFile, int sourceRank, int promotionCode, int moveFlags, char piece)
    {
        rank = sourceRank;
        file = sourceFile;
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
        file = data[0];
        rank = data[1];
        promotion = data[2];
        flags = data[3];
        pieceSymbol = (char)data[4];
    }

    ChessMove(int sourceFile, int sourceRank)
    {
        file = sourceFile;
        rank = sourceRank;
        promotion = 0;
        flags = 0;
        pieceSymbol = 'P';
    }

    public final int hashCode()
    {
        // The hash packs origin into the low byte, destination into the next and promotion above,
        // matching the fields equals compares.
        return file + (rank << 8) + (promotion << 16);
    }

    public final boolean equals(Object obj)
    {
        ChessMove chessmove;
        // The cast throws ClassCastException for objects that are not ChessMove; flags and
        // pieceSymbol take no part in equality.
        if((chessmove = (ChessMove)obj).file == file && chessmove.rank == rank && chessmove.promotion == promotion)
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
            stringbuffer.append((char)((file & 7) + 97));
            stringbuffer.append(8 - (file >> 3));
            stringbuffer.append("-");
            stringbuffer.append((char)((rank & 7) + 97));
            stringbuffer.append(8 - (rank >> 3));
            stringbuffer.append((char)i);
        } else
        {
            // Pawn moves print with no piece letter, as in "e2-e4".
            if(pieceSymbol != 'P')
                stringbuffer.append(pieceSymbol);
            stringbuffer.append((char)((file & 7) + 97));
            stringbuffer.append(8 - (file >> 3));
            stringbuffer.append("-");
            stringbuffer.append((char)((rank & 7) + 97));
            stringbuffer.append(8 - (rank >> 3));
        }
        return stringbuffer.toString();
    }
}
