/*
 * Keeps a grid of BoardCell views, six by six by default, and answers which slots hold an element,
 * a bonus or nothing. get returns null for an out-of-range position, and insert ignores one.
 * cleanAt releases a cell's animation, focus and drawing cache and leaves its slot null. The
 * counting and full or empty checks go through isElemAt and isBonusAt, which treat a null slot as
 * holding neither an element nor a bonus.
 */
package com.obbevel.blockouthd.ui;

import android.view.View;

import com.obbevel.common.ui.BonusCell;
import com.obbevel.common.ui.ElementType;
import com.obbevel.common.ui.EmptyCell;
import com.obbevel.common.ui.GameCell;

public class Board implements Cloneable
{
	protected int rows;
	protected int cols;

	public static final int DEFAULT_ROWS = 6;
	public static final int DEFAULT_COLS = 6;
	/**
	 * Every slot starts null until insert fills it.
	 */
	protected BoardCell[][] board;

	public Board()
	{
		this(DEFAULT_ROWS, DEFAULT_COLS);
	}

	public Board(int rows, int cols)
	{
		this.rows = rows;
		this.cols = cols;
		board = new BoardCell[rows][cols];
	}

	public void cleanAt(int row, int col)
	{
		// The slot must be in range and hold a cell, because get returns null otherwise.
		View deleteCell = get(row, col).getCell();
		deleteCell.clearAnimation();
		deleteCell.clearFocus();
		deleteCell.destroyDrawingCache();
		board[row][col] = null;
	}

	public int countFreeSpaces()
	{
		int count = 0;

		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
			{
				// Counts slots with neither an element nor a bonus. For example, 36 slots with 10
				// elements and 2 bonuses give 24.
				if (!isElemAt(i, j) && !isBonusAt(i, j))
				{
					count++;
				}
			}

		return count;
	}

	public BoardCell get(int row, int col)
	{
		if (row < 0 || row >= rows || col < 0 || col >= cols)
		{
			return null;
		}

		return board[row][col];
	}

	public int getCols()
	{
		return cols;
	}

	public int getRows()
	{
		return rows;
	}

	public void insert(int row, int col, BoardCell cell)
	{
		if (row < 0 || row >= rows || col < 0 || col >= cols)
		{
			return;
		}
		board[row][col] = cell;
	}

	public boolean isBonusAt(int row, int col)
	{
		// Like isElemAt, a cleaned or out-of-range slot holds no bonus.
		GameCell g = get(row, col) == null ? null : get(row, col).getCell();
		if (g != null && (g instanceof BonusCell))
		{
			return true;
		}
		return false;
	}

	public boolean isElemAt(int row, int col)
	{
		// A null slot (cleaned or out of range) holds no element.
		if (get(row, col) != null)
		{
			GameCell g = get(row, col).getCell();
			if (g != null && g.isElement())
			{
				return true;
			}
		}
		return false;
	}

	public boolean isElemAtWithout(int row, int col, ElementType type)
	{
		// Unlike isElemAt, this method, isEmptyAt and isNotElem call getCell on the slot directly,
		// so the slot must be in range and filled.
		GameCell g = get(row, col).getCell();

		// True only for an element whose type differs from the given one.
		if (g != null && g.isElement() && !(g.getElementType() == type))
		{
			return true;
		}
		return false;
	}

	/**
	 * True when no slot holds an element or a bonus; a null slot holds neither.
	 */
	public boolean isEmpty()
	{
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
			{
				if (isElemAt(i, j) || isBonusAt(i, j))
				{
					return false;
				}
			}
		return true;
	}

	public boolean isEmptyAt(int row, int col)
	{
		GameCell g = get(row, col).getCell();
		if (g == null || (g instanceof EmptyCell))
		{
			return true;
		}
		return false;
	}

	public boolean isFull()
	{
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
			{
				// Stops at the first free slot, so isFull is true exactly when countFreeSpaces
				// would return 0.
				if (!isElemAt(i, j) && !isBonusAt(i, j))
				{
					return false;
				}
			}
		return true;
	}

	public boolean isNotElem(int row, int col)
	{
		GameCell g = get(row, col).getCell();
		// Decides by cell class alone and does not consult isElement.
		if (g == null || (g instanceof EmptyCell)
				|| (g instanceof BonusCell))
		{
			return true;
		}
		return false;
	}
}
