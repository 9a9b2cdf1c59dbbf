// Distance field text in two colours: u_bottomColor at the glyph edges, u_topColor in the stroke
// centres (no glyph-local coordinate reaches the shader, so the shade follows the distance).
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float u_smoothing;
uniform float u_boldness;
uniform vec3 u_topColor;
uniform vec3 u_bottomColor;

void main()
{
	float distance = texture2D(u_texture, v_texCoords).a;
	float edge = 0.5 - u_boldness;
	float alpha = smoothstep(edge - u_smoothing, edge + u_smoothing, distance);
	vec3 rgb = mix(u_bottomColor, u_topColor, smoothstep(0.5, 0.9, distance));
	gl_FragColor = vec4(rgb, 1.0) * v_color.a * alpha;
}
