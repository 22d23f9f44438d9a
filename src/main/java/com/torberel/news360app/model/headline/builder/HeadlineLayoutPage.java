/*
 * Pages are filled by addCell, or by setCellType, which pads with default cells, and three
 * parallel lists keep a cell's type and both frames at the same index. The lookup and counting
 * methods walk the cell types to map a cell to its place in the headline, advertisement or action
 * promo sequence and back, while callers store where each sequence resumes in the three offsets.
 * The loading flag hides the page's headlines from getHeadlineCount without changing its layout.
 * The page travels between Android components as a Parcelable whose read order mirrors its write
 * order.
 */
package com.torberel.news360app.model.headline.builder;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.tools.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a headline collection: the type of each cell, its frame in portrait and landscape
 * (fractions of the page, 0..1) and where the page continues the headline, advertisement and
 * action promo sequences. Headline cells read consecutive headlines from indexOffset.
 */
public class HeadlineLayoutPage implements Parcelable {

    /**
     * Parcels store a cell type by its ordinal, so reordering these constants or inserting one
     * anywhere but the end changes how already written pages read back. Seven of them count as
     * headline cells; see isHeadlineCellType.
     */
    public enum CellType {
        Normal,
        Large,
        LargeHorizontal,
        LargeVertical,
        LargeText,
        LargeTextHorizontal,
        LargeTextVertical,
        Geo,
        Advertisement,
        AdvertisementSmall,
        ActionPromo,
        ActionPromoSmall,
        ActionPromoVertical,
        Error
    }

    /**
     * May be null; the parcel marks that with a width and height of -1.
     */
    private final Size portraitSize;
    /**
     * Index i of cellTypes, portraitFrames and landscapeFrames describes the same cell, so every
     * change must touch all three lists together.
     */
    private final List<CellType> cellTypes = new ArrayList<>();
    private final List<RectF> portraitFrames = new ArrayList<>();
    private final List<RectF> landscapeFrames = new ArrayList<>();
    /**
     * Position in the overall headline sequence of this page's first headline cell; a cell's
     * headline is this plus getHeadlineIndex for that cell.
     */
    private int indexOffset;
    /**
     * Where this page continues the advertisement and action promo sequences; set by callers, not
     * derived from the cells.
     */
    private int advertisementOffset;
    private int actionPromoOffset;
    /**
     * While true the page keeps its cells and frames but reports no headlines.
     */
    private boolean loadingPage;

    public HeadlineLayoutPage(Size portraitSize) {
        this.portraitSize = portraitSize;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one side must be
     * mirrored on the other, or every later value is read from the wrong position.
     */
    protected HeadlineLayoutPage(Parcel in) {
        int width = in.readInt();
        int height = in.readInt();
        // A negative width is the null marker written by writeToParcel.
        portraitSize = width >= 0 ? new Size(width, height) : null;
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            // The stored ordinal indexes values(), so a number outside the enum throws
            // ArrayIndexOutOfBoundsException.
            cellTypes.add(CellType.values()[in.readInt()]);
            portraitFrames.add(in.readParcelable(RectF.class.getClassLoader()));
            landscapeFrames.add(in.readParcelable(RectF.class.getClassLoader()));
        }
        indexOffset = in.readInt();
        advertisementOffset = in.readInt();
        actionPromoOffset = in.readInt();
        loadingPage = in.readInt() != 0;
    }

    public static final Creator<HeadlineLayoutPage> CREATOR = new Creator<HeadlineLayoutPage>() {
        @Override
        public HeadlineLayoutPage createFromParcel(Parcel in) {
            return new HeadlineLayoutPage(in);
        }

        @Override
        public HeadlineLayoutPage[] newArray(int size) {
            return new HeadlineLayoutPage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 for both sides stands for a null size, since the reading constructor restores null
        // for any negative width.
        dest.writeInt(portraitSize != null ? portraitSize.getWidth() : -1);
        dest.writeInt(portraitSize != null ? portraitSize.getHeight() : -1);
        dest.writeInt(cellTypes.size());
        // Frames are fetched by the type list's index, so the three lists must be equally long;
        // addCell and setCellType keep them so.
        for (int i = 0; i < cellTypes.size(); i++) {
            dest.writeInt(cellTypes.get(i).ordinal());
            dest.writeParcelable(portraitFrames.get(i), flags);
            dest.writeParcelable(landscapeFrames.get(i), flags);
        }
        dest.writeInt(indexOffset);
        dest.writeInt(advertisementOffset);
        dest.writeInt(actionPromoOffset);
        dest.writeInt(loadingPage ? 1 : 0);
    }

    /**
     * Geo, both advertisement types, the three action promo types and Error are not headline
     * cells, so they are skipped when counting headlines and when mapping cells to headline
     * positions.
     */
    public static boolean isHeadlineCellType(CellType cellType) {
        switch (cellType) {
            case Normal:
            case Large:
            case LargeHorizontal:
            case LargeVertical:
            case LargeText:
            case LargeTextHorizontal:
            case LargeTextVertical:
                return true;
            default:
                return false;
        }
    }

    public static boolean isAdvertisementCellType(CellType cellType) {
        return cellType == CellType.Advertisement || cellType == CellType.AdvertisementSmall;
    }

    public static boolean isActionPromoCellType(CellType cellType) {
        return cellType == CellType.ActionPromo || cellType == CellType.ActionPromoSmall || cellType == CellType.ActionPromoVertical;
    }

    public Size getPortraitSize() {
        return portraitSize;
    }

    /**
     * Appends to all three lists at once so they stay aligned; the frames are stored as given.
     */
    public void addCell(CellType cellType, RectF portraitFrame, RectF landscapeFrame) {
        cellTypes.add(cellType);
        portraitFrames.add(portraitFrame);
        landscapeFrames.add(landscapeFrame);
    }

    /**
     * Indices past the end are reached by appending Normal cells with full-page frames (0,0,1,1),
     * so on an empty page setCellType(2, Large) leaves [Normal, Normal, Large]. Only the type of
     * the target cell changes; its frames stay as they were.
     */
    public void setCellType(int cellIndex, CellType cellType) {
        while (cellTypes.size() <= cellIndex) {
            addCell(CellType.Normal, new RectF(0, 0, 1, 1), new RectF(0, 0, 1, 1));
        }
        cellTypes.set(cellIndex, cellType);
    }

    /**
     * Unlike getCellFrame this has no range check and throws for an index outside the cells.
     */
    public CellType getCellType(int cellIndex) {
        return cellTypes.get(cellIndex);
    }

    /**
     * Returns null instead of throwing when the index is past the end of the chosen list.
     */
    public RectF getCellFrame(int cellIndex, boolean landscape) {
        List<RectF> frames = landscape ? landscapeFrames : portraitFrames;
        return cellIndex < frames.size() ? frames.get(cellIndex) : null;
    }

    public int getNumberOfCells() {
        return cellTypes.size();
    }

    public boolean containsCellType(CellType cellType) {
        return cellTypes.contains(cellType);
    }

    /**
     * First advertisement cell in page order, or -1 when there is none; later ones are not
     * reported.
     */
    public int indexOfAdvertisementCellType() {
        for (int i = 0; i < cellTypes.size(); i++) {
            if (isAdvertisementCellType(cellTypes.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scan as for advertisements, for the first cell of any action promo type.
     */
    public int indexOfActionPromoCellType() {
        for (int i = 0; i < cellTypes.size(); i++) {
            if (isActionPromoCellType(cellTypes.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Headline cells the page is laid out for, loading or not.
     */
    public int getSupposedHeadlineCount() {
        int count = 0;
        for (CellType cellType : cellTypes) {
            if (isHeadlineCellType(cellType)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Headlines the page shows: none while it is a loading page.
     */
    public int getHeadlineCount() {
        return loadingPage ? 0 : getSupposedHeadlineCount();
    }

    public int getAdvertisementCount() {
        int count = 0;
        for (CellType cellType : cellTypes) {
            if (isAdvertisementCellType(cellType)) {
                count++;
            }
        }
        return count;
    }

    public int getActionPromoCount() {
        int count = 0;
        for (CellType cellType : cellTypes) {
            if (isActionPromoCellType(cellType)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Position, among the page's headlines, of the headline in the given cell; -1 if the cell shows
     * no headline.
     */
    public int getHeadlineIndex(int cellIndex) {
        // Example with types [Normal, Advertisement, Large, Geo, Normal]: cell 4 counts the
        // headline cells 0 and 2 before it and gives 2, while cells 1 and 3 give -1.
        if (cellIndex < 0 || cellIndex >= cellTypes.size() || !isHeadlineCellType(cellTypes.get(cellIndex))) {
            return -1;
        }
        int index = 0;
        for (int i = 0; i < cellIndex; i++) {
            if (isHeadlineCellType(cellTypes.get(i))) {
                index++;
            }
        }
        return index;
    }

    /**
     * Cell that shows the headline at the given position among the page's headlines; -1 if none.
     */
    public int getHeadlineCellIndex(int headlineIndex) {
        // Inverse of getHeadlineIndex: with [Normal, Advertisement, Large, Geo, Normal], position
        // 2 gives cell 4, and any position of 3 or more, or below 0, gives -1.
        int index = 0;
        for (int i = 0; i < cellTypes.size(); i++) {
            if (isHeadlineCellType(cellTypes.get(i))) {
                if (index == headlineIndex) {
                    return i;
                }
                index++;
            }
        }
        return -1;
    }

    public boolean isLoadingPage() {
        return loadingPage;
    }

    /**
     * Only changes the reported headline count; cells, frames and offsets stay as they are.
     */
    public void setLoadingPage(boolean loadingPage) {
        this.loadingPage = loadingPage;
    }

    public int getIndexOffset() {
        return indexOffset;
    }

    public void setIndexOffset(int indexOffset) {
        this.indexOffset = indexOffset;
    }

    public int getAdvertisementOffset() {
        return advertisementOffset;
    }

    public void setAdvertisementOffset(int advertisementOffset) {
        this.advertisementOffset = advertisementOffset;
    }

    public int getActionPromoOffset() {
        return actionPromoOffset;
    }

    public void setActionPromoOffset(int actionPromoOffset) {
        this.actionPromoOffset = actionPromoOffset;
    }
}
