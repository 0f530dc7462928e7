package com.fendarex.education.workbook.demo.worksheet;

/**
 * Common base of the parts of a tabular question: a table, its rows and their cells.
 */
abstract class Container
{
}
