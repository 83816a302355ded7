/*
 * Works on track segments, each a list of GeoPoint, in two ways: it measures how much altitude
 * varies locally, and it smooths altitudes with a three-pass moving average. The smoothing
 * rewrites the segments, and an optional parallel list of raw altitude values, in place. Both skip
 * segments of four points or fewer and use a capped window of a quarter of the segment length.
 */
package app.prironor.api;

import com.at.msa.utils.GeoPoint;

import java.util.ArrayList;

public class AltitudeUtils {

  /**
   * Average, over all points of all segments with more than 4 points, of the altitude range (max - min)
   * within a moving window around each point.
   */
  public static double averageAltitudeRange( ArrayList<ArrayList<GeoPoint>> data ) {
    double averageAltitudeRange = 0.0;
    int n = 0;
    for ( ArrayList<GeoPoint> points : data ) {
      if ( points.size() <= 4 ) {
        continue;
      }
      // For 100 points the window is 20, so point 50 scans indices 40 to 59. Segments of 5 to 7
      // points get a window of 1, whose half is 0, so each window is empty and those segments add
      // nothing.
      int windowSize = Math.min( 20, points.size() / 4 );
      for ( int i = 0; i < points.size(); i++ ) {
        Double min = null;
        Double max = null;
        for ( int j = Math.max( 0, i - windowSize / 2 ); j < Math.min( points.size(), i + windowSize / 2 ); j++ ) {
          final Double altitude = points.get( j ).altitude;
          if ( altitude != null ) {
            if ( min == null || altitude < min ) {
              min = altitude;
            }
            if ( max == null || altitude > max ) {
              max = altitude;
            }
          }
        }
        // min is null when the window is empty or holds only null altitudes; such points are left
        // out of the count n.
        if ( min != null ) {
          averageAltitudeRange += max - min;
          ++n;
        }
      }
    }
    if ( n != 0 ) {
      averageAltitudeRange /= n;
    }
    return averageAltitudeRange;
  }

  /**
   * Does a "moving average" of altitude values, by averaging together each point with the points within
   * half a window before and after it. The segments and altitude lists are replaced in place.
   */
  public static void smoothAltitudes( ArrayList<ArrayList<GeoPoint>> data, ArrayList<ArrayList<Double>> rawAltitudes ) {

    // Either list may be null. When both are given they are read with the same segment and point
    // indices, so rawAltitudes must match data in shape.
    if ( data == null && rawAltitudes == null ) {
      return;
    }

    int n = 0;

    int nTotalSegments = data != null ? data.size() : rawAltitudes.size();
    for ( int iSegment = 0; iSegment < nTotalSegments; ++iSegment ) {
      ArrayList<GeoPoint> segment = data == null ? null : data.get( iSegment );
      ArrayList<Double> altitudes = rawAltitudes == null ? null : rawAltitudes.get( iSegment );

      int nTotalPoints = segment != null ? segment.size() : (altitudes != null ? altitudes.size() : 0);
      if ( nTotalPoints <= 4 ) {
        continue;
      }

      ArrayList<GeoPoint> outputSegment = new ArrayList<>();
      ArrayList<Double> outputAltitudes = new ArrayList<>();

      // Smooth the altitudes three times.
      int windowSize =  Math.min( 10, nTotalPoints / 4 );
      // For 40 points the window is min(10, 40 / 4) = 10, so point 20 averages indices 15 to 24.
      // Pass 0 fills the output lists from the input, and passes 1 and 2 overwrite them in place.
      // As a result, indices below i already hold this pass's value when they are read.
      for ( int k = 0; k < 3; ++k ) {
        for ( int i = 0; i < nTotalPoints; i++ ) {
          int nPoints = 0;
          Double sum = null;
          Double sumDistances = null;

          // Calculate the moving average of altitudes within the window

          for ( int j = Math.max( 0, i - windowSize / 2 ); j < Math.min( nTotalPoints, i + windowSize / 2 ); j++ ) {
            if ( altitudes != null ) {
              Double altitude = k == 0 ? altitudes.get( j ) : outputAltitudes.get( j );
              if ( altitude != null ) {
                if ( sum == null ) {
                  sum = 0.0;
                }
                sum += altitude;
                ++n;
              }
            }
            if ( segment != null ) {
              Double altitude = k == 0 ? segment.get( j ).altitude : outputSegment.get( j ).altitude;
              if ( altitude != null ) {
                if ( sumDistances == null ) {
                  sumDistances = 0.0;
                }
                sumDistances += altitude;
                ++nPoints;
              }
            }
          }

          // A point whose window has no non-null altitude keeps its previous value, which may be
          // null.
          if ( altitudes != null ) {
            Double altitude = k == 0 ? altitudes.get( i ) : outputAltitudes.get( i );
            if ( sum != null ) {
              altitude = sum / (float) n;
            }
            if ( k == 0 ) {
              outputAltitudes.add( altitude );
            } else {
              outputAltitudes.set( i, altitude );
            }
          }

          if ( segment != null ) {
            GeoPoint geoPoint = k == 0 ? new GeoPoint( segment.get( i ) ) : outputSegment.get( i );
            if ( sumDistances != null ) {
              geoPoint.altitude = sumDistances / (float) nPoints;
            }
            if ( k == 0 ) {
              outputSegment.add( geoPoint );
            } else {
              outputSegment.set( i, geoPoint );
            }
          }

          // n counts the raw-altitude values in the current window, so it must restart at zero for
          // each point.
          n = 0;
        }
      }

      // The caller's lists are cleared and refilled rather than replaced, so references held
      // elsewhere see the smoothed values.
      if ( rawAltitudes != null ) {
        altitudes.clear();
        altitudes.addAll( outputAltitudes );
      }
      if ( data != null ) {
        segment.clear();
        segment.addAll( outputSegment );
      }
    }
  }
}
